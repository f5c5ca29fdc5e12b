/*
 * Stand-in for the nend SDK's NendAdNativeViewBinder: the view ids of an app's native ad layout
 * and the PR text, as its builder was given them.
 */
package net.nend.android;

public class NendAdNativeViewBinder {

    private final int adImageId;
    private final int logoImageId;
    private final int titleId;
    private final int contentId;
    private final int promotionNameId;
    private final int promotionUrlId;
    private final int prId;
    private final int actionId;
    private final String prText;

    private NendAdNativeViewBinder(Builder builder) {
        adImageId = builder.adImageId;
        logoImageId = builder.logoImageId;
        titleId = builder.titleId;
        contentId = builder.contentId;
        promotionNameId = builder.promotionNameId;
        promotionUrlId = builder.promotionUrlId;
        prId = builder.prId;
        actionId = builder.actionId;
        prText = builder.prText;
    }

    public int getAdImageId() {
        return adImageId;
    }

    public int getLogoImageId() {
        return logoImageId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getContentId() {
        return contentId;
    }

    public int getPromotionNameId() {
        return promotionNameId;
    }

    public int getPromotionUrId() {
        return promotionUrlId;
    }

    public int getPrId() {
        return prId;
    }

    public int getActionId() {
        return actionId;
    }

    public String getPrText() {
        return prText;
    }

    public static class Builder {
        private int adImageId;
        private int logoImageId;
        private int titleId;
        private int contentId;
        private int promotionNameId;
        private int promotionUrlId;
        private int prId;
        private int actionId;
        private String prText;

        public Builder adImageId(int id) {
            adImageId = id;
            return this;
        }

        public Builder logoImageId(int id) {
            logoImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder contentId(int id) {
            contentId = id;
            return this;
        }

        public Builder promotionNameId(int id) {
            promotionNameId = id;
            return this;
        }

        public Builder promotionUrlId(int id) {
            promotionUrlId = id;
            return this;
        }

        public Builder prId(int id, String text) {
            prId = id;
            prText = text;
            return this;
        }

        public Builder actionId(int id) {
            actionId = id;
            return this;
        }

        public NendAdNativeViewBinder build() {
            return new NendAdNativeViewBinder(this);
        }
    }
}
