/*
 * Subclasses the core api TokenResult and gives it a self-typed builder chain. builder() returns
 * the private TokenResultBuilderImpl. Its build creates this subclass, and its self returns the
 * builder itself, so inherited setters keep the exact builder type while chaining.
 */
package eu.elnerex.mapi.opi.core.token;

@Deprecated
public class TokenResult extends eu.elnerex.mapi.core.api.response.result.TokenResult {

    protected TokenResult(TokenResultBuilder<?, ?> b) {
        super(b);
    }

    public static TokenResultBuilder<?, ?> builder() {
        return new TokenResultBuilderImpl();
    }

    private static final class TokenResultBuilderImpl extends TokenResultBuilder<TokenResult, TokenResultBuilderImpl> {

        @Override
        public TokenResult build() {
            return new TokenResult(this);
        }

        @Override
        protected TokenResultBuilderImpl self() {
            return this;
        }
    }

    /**
     * C is the result type and B the builder's own type, letting further subclasses extend the
     * chain without casts.
     */
    public static abstract class TokenResultBuilder<
                    C extends TokenResult, B extends TokenResult.TokenResultBuilder<C, B>
                    >
            extends eu.elnerex.mapi.core.api.response.result.TokenResult.TokenResultBuilder<C, B> {

        public String toString() {
            return "TokenResult.TokenResultBuilder(super=" + super.toString() + ")";
        }

        public abstract C build();

        protected abstract B self();
    }
}
