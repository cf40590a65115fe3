/*
 * Collects device details for a beauty-effect report and keeps them in one lazily created shared
 * instance. The constructor fills in the OS level and CPU description. setupInGlThread adds the GL
 * renderer, vendor and version on the GL thread, then starts a background shell read of CPU
 * frequencies and total memory. toString serializes the whole object as JSON. Helpers for
 * per-process CPU usage run top through the shell and pick a parser by API level.
 */
package com.zaltatro.shortvideoapp.module.record.beauty.report;

import android.opengl.GLES20;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.helper.SvDeviceInfoHelper;
import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideo.common.utils.ShellUtil;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 小视频美颜效果上报基类
 *
 */
public class SvBeautyReportEntity implements ImageMarker {
    private static final String SAVE_KEY = "key_SvBeautyReportEntity";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile SvBeautyReportEntity sReportEntity;
    /**
     * cpu 获取命令
     *
     */
    public static final String[] CPU_FREQ_CMDS =
            new String[]{"cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
                    "cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq",
                    "cat /proc/meminfo | grep MemTotal"};


    /**
     * 移动设备型号
     *
     */
    public String cpuMode;

    public String cpuMaxFreq;
    public String cpuCurFreq;


    /**
     * 操作系统版本
     */
    public String os;

    public String fps;
    public String gRenderer;
    public String glVendor;
    public String glVersion;
    public MediaInfo mediaInfo;
    public String memInfo;

    protected SvBeautyReportEntity() {
        cpuMode = Build.HARDWARE + Build.BOARD;
        os = String.valueOf(Build.VERSION.SDK_INT);
        cpuMode = SvDeviceInfoHelper.getInstance().getString("cpu_info");
    }

    public static SvBeautyReportEntity getInstance() {
        if (sReportEntity == null) {
            synchronized (SvBeautyReportEntity.class) {
                if (sReportEntity == null) {
                    sReportEntity = new SvBeautyReportEntity();
                }
            }
        }
        return sReportEntity;
    }


    /**
     * gl 相关参数只能在glThread中获取
     */
    public void setupInGlThread() {
        // Runs only once, because an empty renderer marks the GL fields as unset; if glGetString
        // returns null with no GL context current, the next call tries again.
        if (TextUtils.isEmpty(gRenderer)) {
            gRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
            glVendor = GLES20.glGetString(GLES20.GL_VENDOR);
            glVersion = GLES20.glGetString(GLES20.GL_VERSION);
            // The shell reads run on the IO executor so the GL thread is not blocked, and the
            // three fields fill in later, after this method has returned.
            ThreadExecutor.IO.execute(new Runnable() {
                @Override
                public void run() {
                    cpuMaxFreq = ShellUtil.execCommand(CPU_FREQ_CMDS[0]);
                    cpuCurFreq = ShellUtil.execCommand(CPU_FREQ_CMDS[1]);
                    readTotalMem();
                }
            });
        }
    }

    private void readTotalMem() {
        String memInfoStr = ShellUtil.execCommand(CPU_FREQ_CMDS[2]);
        if (!TextUtils.isEmpty(memInfoStr)) {
            // Keeps the text after the colon, e.g. "MemTotal:  3809876 kB" becomes "3809876 kB";
            // output without a colon leaves memInfo unchanged.
            String[] split = memInfoStr.split(":");
            if (split.length > 1) {
                memInfo = split[1].trim();
            }
        }
    }

    public static final String CPU_RATE_GEQ_26 = "top -o PID -o %CPU -s 2 | grep ";
    public static final String CPU_RATE_LEQ_26 = "top -s cpu | grep ";

    private String getCpuRate() {
        // Below API 26 the result is the matched percentage text; from 26 on it is a per-core
        // float turned into text.
        if (Build.VERSION.SDK_INT < 26) {
            return getCpuRateLow26();
        } else {
            return String.valueOf(getCpuRateGeq26());
        }
    }

    private String getCpuRateLow26() {
        String cpuRate = "0%";
        String statusStr = ShellUtil.execCommand(CPU_RATE_LEQ_26 + Process.myPid());
        if (!TextUtils.isEmpty(statusStr)) {
            // Takes the first number followed by %, e.g. "1234 0 12% S" yields "12%"; empty output
            // or no match returns "0%".
            Pattern p = Pattern.compile("[\\d.]+%");
            Matcher m = p.matcher(statusStr);
            if (m.find()) {
                return m.group();
            }
        }

        return cpuRate;
    }

    private float getCpuRateGeq26() {
        float cpuRate = 0;
        String statusStr = ShellUtil.execCommand(CPU_RATE_GEQ_26 + Process.myPid());
        if (!TextUtils.isEmpty(statusStr)) {
            // Reads the second space-separated token as the usage, e.g. "1234 80.0" on 8
            // processors gives 80.0 / 8 = 10.0; unparsable text falls back to 0.
            String[] split = statusStr.split(" ");
            if (split.length > 1) {
                cpuRate = NumberUtils.parseFloat(split[1], 0f);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    cpuRate /= getCpuProcessors();
                }
            }
        }
        return cpuRate;
    }

    private int getCpuProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }


}
