/*
 * An Intent whose module-name constructor always targets SHContainerActivity and adds, as the
 * "class" extra, the name SHModuleManager maps the module to. The other constructors pass straight
 * to Intent's.
 */
package com.quavalor.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SHIntent extends Intent {
    private String moduleName;

    public SHIntent(Context packageContext, String moduleName) {
        super(packageContext, SHContainerActivity.class);

        this.moduleName = moduleName;

        // 容器要加载的目标类
        String targetName = SHModuleManager.getInstance().getTargetName(moduleName);
        // A null or empty target name adds no extra, so the container then gets no "class" value.
        if (targetName != null && targetName.length() > 0)
            this.putExtra("class", targetName);
    }

    public SHIntent(String action) {
        super(action);
    }

    public SHIntent(String action, Uri uri) {
        super(action, uri);
    }

    public SHIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    public SHIntent(String action, Uri uri, Context packageContext, Class<?> cls) {
        super(action, uri, packageContext, cls);
    }

    public SHIntent() {
        super();
    }

    public SHIntent(SHIntent o) {
        super(o);
    }

}
