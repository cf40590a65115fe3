/*
 * Holds one process-wide list of category entries, which loadCategories replaces with the result
 * of a catalog request and getCategories exposes. The callback carries no data and fires on
 * success, network error and failure alike. Callers therefore read the list afterwards to see what
 * loaded, and after an error they still see the previous contents.
 */
package com.zaltatro.fanxing.shortvideo.manager;

import android.content.Context;

import com.zaltatro.fanxing.category.entity.SVCategorySubEntity;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.protocol.CatalogProtocol;

import java.util.ArrayList;
import java.util.List;

public class CategoryManager {

    /**
     * getCategories returns this same list object, so callers see later reloads in place.
     */
    private List<SVCategorySubEntity> categories = new ArrayList<>();

    public static CategoryManager instance;

    /**
     * The first check skips the lock once the instance exists; the second check, inside the lock,
     * stops two threads that both saw null from each creating one.
     */
    public static CategoryManager getInstance() {
        if (instance == null) {
            synchronized (CategoryManager.class) {
                if (instance == null) {
                    instance = new CategoryManager();
                }
            }
        }
        return instance;
    }

    private CategoryManager() {

    }

    public void loadCategories(Context context, CategoryCallback callback){
        new CatalogProtocol(context).fetchCatalogs(false, new FxProtocolClient.ListHandler<SVCategorySubEntity>() {

            @Override
            public void onSuccess(List<SVCategorySubEntity> list) {
                // Clearing first makes a success replace the entries rather than append to them; a
                // null result leaves the list empty.
                CategoryManager.this.categories.clear();
                if (list != null) {
                    CategoryManager.this.categories.addAll(list);
                }
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    public interface CategoryCallback {
        void onFinished();
    }

    public List<SVCategorySubEntity> getCategories() {
        return categories;
    }
}
