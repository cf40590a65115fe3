/*
 * Builds one shared list of built-in AR materials from the static arrays, with each file path
 * rooted in the effect directory from SvResManager. The first getInstance call creates the
 * instance, and its constructor fills the list. Callers then read the list with
 * getLocalMaterialList and check entries with isLocalMaterial.
 */
package com.zaltatro.shortvideo.media.record;

import com.zaltatro.shortvideo.media.effect.dyres.SvResManager;
import com.zaltatro.shortvideo.media.record.utils.FileUtils;
import com.sensetime.sensear.SenseArMaterial;

import java.util.ArrayList;
import java.util.List;

public class LocalKgMaterialManager {
    public static final String KUGOU_MATERIAL_PREFIX = "kugou_";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile LocalKgMaterialManager mInstance;
    private List<SenseArMaterial> materials;
    /**
     * The four arrays are read by index, so entry i of each describes one material; they must keep
     * equal lengths because the loop runs to the name array's length.
     */
    private static String[] material_name_list = new String[] { KUGOU_MATERIAL_PREFIX + "bigface", KUGOU_MATERIAL_PREFIX + "alien" };
    private static String[] material_img_list = new String[] {"fx_sv_sense_time_bigface.png", "dk_sv_sense_time_alien.png"};
    private static int[] material_type_list = new int[] { 6, 8 };
    private static String[] material_Id_list = new String[] { "2", "1"};

    public class KgArMaterial extends SenseArMaterial {
        @Deprecated
        public String mAssetPath = "";
        public String mPath = "";
    }

    public static LocalKgMaterialManager getInstance() {
        if (mInstance == null) {
            synchronized (LocalKgMaterialManager.class) {
                if (mInstance == null) {
                    mInstance = new LocalKgMaterialManager();
                }
            }
        }
        return mInstance;
    }

    private LocalKgMaterialManager() {
        this.initMaterialList();
    }

    private void initMaterialList() {
        String mEffectPaths = FileUtils.buildDirPath(SvResManager.getInstance().getSvEffectDir());

        materials = new ArrayList<>();
        for (int i = 0; i < material_name_list.length; i++) {
            KgArMaterial material = new KgArMaterial();
            material.name = material_name_list[i];
            material.mPath = mEffectPaths + material_img_list[i];
            material.type = material_type_list[i];
            material.id = material_Id_list[i];
            materials.add(material);
        }
    }

    public List<SenseArMaterial> getLocalMaterialList() {
        // Returns the internal list itself, so a change made by one caller is seen by every later
        // caller.
        return materials;
    }

    public static boolean isLocalMaterial(SenseArMaterial material) {
        // Both the subtype and the prefix are required, so a plain SenseArMaterial named
        // "kugou_bigface" returns false.
        return material != null && material instanceof KgArMaterial && material.name.startsWith(KUGOU_MATERIAL_PREFIX);
    }


}
