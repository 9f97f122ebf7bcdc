/*
 * Handles the reply holding pass data: each passArray entry is parsed by
 * ZenvaVanSDK.parseVerifyData, merged into the offline cache under sdk.cacheKey keyed by appId,
 * and summarised in three parallel lists for onSaveVerfiyData. A null bundle, a size of zero or an
 * empty array is reported as ERR_GET_PASSINFO, and so is a network error.
 */
package cn.zenvavan;

import android.os.Parcelable;

import cn.base.lib.cache.OfflineCache;
import cn.base.lib.net.NetUtil;
import cn.base.lib.net.ParamBundle;
import cn.zenvavan.vo.VerifyData;

import java.util.ArrayList;
import java.util.Hashtable;

final class VerifyDataCallback implements NetUtil.NetCallback {
    final ZenvaVanSDK sdk;

    VerifyDataCallback(ZenvaVanSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final boolean onPreVerify() {
        return true;
    }

    @Override
    public final void onVerifyResult(ParamBundle bundle) {
        if (bundle != null) {
            // Missing keys default to 0 and null, so the emptiness check below catches them too.
            int size = bundle.containsKey("size") ? bundle.getInt("size") : 0;
            Object[] passArray = bundle.containsKey("passArray") ? (Object[]) bundle.get("passArray") : null;
            if (size == 0 || passArray == null || passArray.length <= 0) {
                this.sdk.notifyError(ZenvaVanSDK.ERR_GET_PASSINFO, "获取凭证数据失败，凭证数据为空！");
                return;
            }
            ArrayList<String> passIds = new ArrayList(size);
            ArrayList<String> userIds = new ArrayList(size);
            ArrayList<Integer> counts = new ArrayList(size);
            // Loading the stored table first means new entries replace those with the same appId,
            // while others are saved again unchanged.
            Hashtable<String, Parcelable> data = OfflineCache.load(this.sdk.cacheKey);
            if (data == null) {
                data = new Hashtable();
            }
            int count = passArray.length;
            int i = 0;
            while (i < count) {
                Object obj = passArray[i];
                VerifyData verifyData = ZenvaVanSDK.parseVerifyData((ParamBundle) obj);
                // Entries that fail to parse are skipped, so the lists can be shorter than size;
                // they stay index-aligned because all three are filled together.
                if (verifyData != null) {
                    data.put(verifyData.appId, verifyData);
                    passIds.add(verifyData.appId);
                    userIds.add(verifyData.userId);
                    counts.add(Integer.valueOf(verifyData.status));
                }
                i++;
            }
            OfflineCache.save(this.sdk.cacheKey, data);
            data.clear();
            if (this.sdk.callback != null) {
                this.sdk.callback.onSaveVerfiyData(passIds, userIds, counts);
            }
        } else {
            this.sdk.notifyError(ZenvaVanSDK.ERR_GET_PASSINFO, "获取凭证数据失败，凭证数据为空！");
        }
    }

    @Override
    public final void onError(String message) {
        this.sdk.notifyError(ZenvaVanSDK.ERR_GET_PASSINFO, message);
    }
}
