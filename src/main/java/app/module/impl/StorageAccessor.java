/*
 * Wraps one storage protocol named "wl_hotfix_sdk", created lazily. Every save or read goes
 * through getStorage, which creates the storage on first use and reuses it afterwards. A missing
 * string key reads as an empty string.
 */
package app.module.impl;

import android.content.Context;

import com.eldanex.storage.StorageProtol;
import com.eldanex.storage.WLStorageFactory;

import app.module.StorageProvider;

public class StorageAccessor implements StorageProvider {

    public com.eldanex.storage.StorageProtol storage;

    public final StorageProtol getStorage(Context ctx){
        if(storage == null){
            storage = WLStorageFactory.getInstance().getStorageProtocol(ctx,"wl_hotfix_sdk");
        }
        return storage;
    }

    public void save2(Context context, String key, Object data){
        StorageProtol store = getStorage(context);
        store.save(key,data);
    }

    public String getString4(final Context context, String key){
        return getStorage(context).getString(key,"");
    }
}
