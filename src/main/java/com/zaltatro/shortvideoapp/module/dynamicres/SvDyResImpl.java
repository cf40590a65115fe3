/*
 * Gives the media layer the on-disk locations of downloaded dynamic resources. Every getter except
 * getTempRootPath builds its path from one base folder, svdyres under AppPaths.rootDir, which the
 * constructor of a lazily created singleton fixes once. Most getters return folder paths, while
 * the licence and model getters pick a file inside their folder by its extension. Only the file
 * search touches the disk; nothing is created or checked anywhere else.
 */
package com.zaltatro.shortvideoapp.module.dynamicres;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.shortvideo.common.base.AppPaths;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideo.media.effect.dyres.IDyRes;

import java.io.File;

public class SvDyResImpl implements IDyRes {

    private static SvDyResImpl sInstance;
    private String dyResDir;

    public static SvDyResImpl getInstance() {
        if (sInstance == null) {
            synchronized (SvDyResImpl.class) {
                if (sInstance == null) {
                    sInstance = new SvDyResImpl();
                }
            }
        }
        return sInstance;
    }

    protected SvDyResImpl() {
        // The base ends with a slash, so each getter can append its folder name directly, e.g.
        // rootDir + "svdyres/" + "andLookup". The download manager places resources in the same
        // layout, svdyres/<resName>.
        dyResDir = AppPaths.rootDir + "svdyres" + "/";

        if (LogUtil.DEBUG) {
            LogUtil.debug("SvDyResImpl mDyResDir = " + dyResDir);
        }
    }

    @Override
    public String getWatermarkDir() {
        return dyResDir + "andWatermark";
    }

    public String getLogoMarkDir() {
        return dyResDir + "andLogoMark";
    }

    @Override
    public String getLookupDir() {
        
        return dyResDir + "andLookup";
    }

    @Override
    public String getCostarDir() {
        
        return dyResDir + "andCostar";
    }

    @Override
    public String getStLicencePath() {
        
        return findFileBySuffix(dyResDir + "andStlic", ".lic") ;
    }

    @Override
    public String getStArModelPath() {
        
        return findFileBySuffix(dyResDir + "andSenseAR", ".model");
    }

    @Override
    public String getStBodyModelPath() {
        
        return findFileBySuffix(dyResDir + "andStBodyModel", ".model");
    }

    @Override
    public String getDjAudioDir() {
        return dyResDir + "andDj";
    }

    @Override
    public String getSvEffectDir() {
        
        return dyResDir + "andSveffect";
    }

    @Override
    public String getTempRootPath() {
        
        // Lies under AppConfig.CACHE_DIR, not under the svdyres folder like the other paths.
        return AppConfig.CACHE_DIR + "media_record/";
    }

    // 返回目录下第一个以 suffix 结尾的文件，找不到时返回目录本身
    private String findFileBySuffix(String dir, String suffix) {
        String fileName = dir;
        File modeldir = new File(dir);
        if(modeldir.exists()){
            // list() returns names in no guaranteed order, so with two .lic files the one returned
            // depends on the file system. For example, andStlic holding only x.lic gives
            // .../andStlic/x.lic.
            for (String str : modeldir.list()) {
                if (str.endsWith(suffix)) {
                    fileName = dir + "/" + str;
                    break;
                }
            }
        }
        return fileName;
    }
    public String getFilterDir(){
        return dyResDir+"andFilter";
    }

    public String getFilterV2Dir(){
        return dyResDir+"andFilterV2";
    }

    public String getVipAnimsDir() {
        return dyResDir+"andVipAnims";
    }

}
