/*
 * Returns fixed Renren configuration strings through the RenrenOpen contract: an API key, a secret
 * key, an app id and a redirect address, while getRenrenOpen returns null.
 */
package com.dalribex.jiekou.sub;

import com.dalribex.jiekou.RenrenOpen;

public class RenrenImpl implements RenrenOpen {
    @Override
    public RenrenOpen getRenrenOpen() {
        return null;
    }

    @Override
    public String getRenrenApiKey() {
        return "YOUR_RENREN_API_KEY";
    }

    @Override
    public String getRenrenSecretKey() {
        return "YOUR_RENREN_SECRET_KEY";
    }

    @Override
    public String getRenrenAppID() {
        return "YOUR_RENREN_APP_ID";
    }

    @Override
    public String getRenrenUrl() {
        return "http://graph.renren.com/oauth/login_success.html#";
    }
}
