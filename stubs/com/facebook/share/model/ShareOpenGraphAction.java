// Stand-in for the Facebook share model: an Open Graph action that keeps its type and objects.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only an action type and objects, while the SDK's class also takes strings, numbers and
 * other values and is Parcelable.
 */
public final class ShareOpenGraphAction {

    private final String actionType;
    private final Map<String, ShareOpenGraphObject> objects;

    private ShareOpenGraphAction(String actionType, Map<String, ShareOpenGraphObject> objects) {
        this.actionType = actionType;
        this.objects = objects;
    }

    public String getActionType() {
        return actionType;
    }

    public ShareOpenGraphObject getObject(String key) {
        return objects.get(key);
    }

    public static final class Builder {

        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new HashMap<>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(actionType, new HashMap<>(objects));
        }
    }
}
