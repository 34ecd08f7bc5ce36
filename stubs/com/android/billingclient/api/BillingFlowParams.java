package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served: what a purchase flow would buy, and for which app order. */
public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParams;
    final SkuDetails skuDetails;
    final String obfuscatedAccountId;

    BillingFlowParams(Builder b) {
        productDetailsParams = b.productDetailsParams;
        skuDetails = b.skuDetails;
        obfuscatedAccountId = b.obfuscatedAccountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> productDetailsParams;
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            productDetailsParams = list;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String id) {
            obfuscatedAccountId = id;
            return this;
        }

        /**
         * Nothing is checked here, so an empty or missing product list still builds, where the
         * library's build throws IllegalArgumentException.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;
        final String offerToken;

        ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            /**
             * This stub also builds with no product details set, which the library rejects.
             */
            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }
}
