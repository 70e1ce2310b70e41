/*
 * A chainable builder contract: each setter returns a builder so calls can be chained, and either
 * one may throw IOException.
 */
package app.descriptor;

import java.io.IOException;

public interface FieldBuilder {
  FieldBuilder setName(String name) throws IOException;

  FieldBuilder setFlag(boolean flag) throws IOException;
}
