/*
 * Pairs a merchandise tag with its data as two optional XML elements. The constructor is
 * package-private, so code outside this package creates instances through builder(), setting
 * either value in any order before build(). Both fields are public and can still be changed after
 * construction.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Element;

public class MerchandiseDataContainer {

    @Element(name = "MerchandiseTag", required = false)
    public String merchandiseTag;

    @Element(name = "MerchandiseData", required = false)
    public String merchandiseData;

    /**
     * Stores both values as given, nulls included.
     */
    MerchandiseDataContainer(String merchandiseTag, String merchandiseData) {
        this.merchandiseTag = merchandiseTag;
        this.merchandiseData = merchandiseData;
    }

    public static MerchandiseDataContainerBuilder builder() {
        return new MerchandiseDataContainerBuilder();
    }

    public static class MerchandiseDataContainerBuilder {
        private String merchandiseTag;
        private String merchandiseData;

        MerchandiseDataContainerBuilder() {
        }

        /**
         * Values never set on the builder stay null in the built container.
         */
        public MerchandiseDataContainer build() {
            return new MerchandiseDataContainer(this.merchandiseTag, this.merchandiseData);
        }

        public MerchandiseDataContainerBuilder merchandiseData(String merchandiseData) {
            this.merchandiseData = merchandiseData;
            return this;
        }

        public MerchandiseDataContainerBuilder merchandiseTag(String merchandiseTag) {
            this.merchandiseTag = merchandiseTag;
            return this;
        }

        /**
         * Shows the builder's current values, not those of any container already built.
         */
        @Override
        public String toString() {
            return "MerchandiseDataContainer.MerchandiseDataContainerBuilder(merchandiseTag=" + this.merchandiseTag + ", merchandiseData=" + this.merchandiseData + ")";
        }
    }
}
