/*
 * Turns a song's beat list into per-clip durations for template videos. The beat text on an
 * AudioEntity (beats, else dbeats) holds lines of "time<TAB>type"; it is parsed once, grouped by
 * type and cached on the entity. trimBeatsFrom keeps the beats from a start time onward,
 * toIntervals turns them into gaps in seconds, and buildMaterialsScaled gives each gap in
 * milliseconds to an ImportMaterial and sets its loop factor. fitToBeatDuration caps a list of
 * play segments at a maximum length and can repeat earlier durations over later segments.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.timing;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BeatTimings {

    /**
     * 获取节拍之间的时间间隔
     */
    public static List<Float> beatIntervals(BeatEntity beatEntity) {
        // Returns null when there is no entity or audio, or when no beats remain after the start
        // offset.
        if (beatEntity == null || beatEntity.audio == null) {
            return null;
        }
        List<Float> strbeats = null;
        AudioEntity audioEntity = beatEntity.audio;
        strbeats = getBeatsFrom(audioEntity, 1, audioEntity.getBeatStartOffset());
        BigDecimal startBig = new BigDecimal(String.valueOf(audioEntity.getBeatStartOffset()));
        List<Float> beatsIntervalList = null;
        if (strbeats != null) {
            beatsIntervalList = new ArrayList<>();
            beatsIntervalList.clear();
            for (Float b : strbeats) {
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(b));
                // A previous value of -1 only seeds the next beat and adds no gap; with offset 0.5
                // and beats 1.0, 1.5 the gaps are 0.5 and 0.5.
                if (startBig.floatValue() != -1) {
                    beatsIntervalList.add(bigDecimal.subtract(startBig).floatValue());
                }
                startBig = bigDecimal;
            }
        }
        return beatsIntervalList;
    }

    /**
     * Returns a subList view of the cached beats, starting at the first beat at or after startTime
     * where the running sum of (beat - startTime) reaches minBeatDuration, or null. E.g. startTime
     * 2, minimum 1, beats 1.5, 2.4, 3.2: 1.5 is skipped, the sum is 0.4 then 0.4 + 1.2 = 1.6, so
     * the result starts at 3.2.
     */
    public static List<Float> trimBeatsFrom(AudioEntity audioEntity, int kugouType, float startTime,
                                            float minBeatDuration) {
        List<Float> beats = getBeatsForType(audioEntity, kugouType);
        if (beats == null) {
            return beats;
        }
        int index = -1;
        float trimLeft = 0; //经过剪切后的剩余音频长度
        for (int i = 0; i < beats.size(); i++) {
            Float b = beats.get(i);
            if (b < startTime) {
                continue;
            }
            float timeDelta = b - startTime;
            trimLeft += timeDelta; //剩下的音乐
            if (trimLeft >= minBeatDuration) {//剩下一个节点的音频长度才合适
                index = i;
                break;
            }
        }
        if (index == -1) {
            return null;
        }
        return beats.subList(index, beats.size());
    }

    public static List<Float> getBeatsFrom(AudioEntity audioEntity, int kugouType, float startTime) {
        return trimBeatsFrom(audioEntity, kugouType, startTime, 1);
    }

    /**
     * 返回从一个节拍到另一个节拍的时间间隔,以S为单位
     *
     * @param strbeats 指定的节拍序列
     * @param epsilon  起始偏移，可以为0
     * @param count    需生成时间间隔数量
     */
    public static List<Float> toIntervals(List<Float> strbeats, float epsilon, int count) {
        List<Float> beatsInterval = null;
        if (strbeats != null) {
            BigDecimal startBig = new BigDecimal(String.valueOf(epsilon));
            beatsInterval = new ArrayList<>();
            for (Float b : strbeats) {
                BigDecimal bigDecimal = new BigDecimal(String.valueOf(b));
                if (startBig.floatValue() != -1) {
                    beatsInterval.add(bigDecimal.subtract(startBig).floatValue());
                    if (beatsInterval.size() >= count) { //只需要material数量的Beats
                        break;
                    }
                }
                startBig = bigDecimal;
            }
        }
        return beatsInterval;
    }

    /**
     * beats wins over dbeats; once mTypeBeats is parsed it is reused on every later call. Returns
     * null when both strings are empty or the type has no beats.
     */
    public static List<Float> getBeatsForType(AudioEntity audioEntity, int kugouType) {
        String strbeats = audioEntity.beats;
        if (TextUtils.isEmpty(strbeats)) {
            strbeats = audioEntity.dbeats;
            if (TextUtils.isEmpty(strbeats)) {
                return null;
            }
        }
        if (audioEntity.mTypeBeats == null) {
            audioEntity.mTypeBeats = parseBeats(strbeats);
        }

        if (audioEntity.mTypeBeats != null) {
            return audioEntity.mTypeBeats.get(kugouType);
        }
        return null;
    }

    /**
     * Each line is split on a tab into a time (field 0) and a type key (field 1); a single bad
     * line clears the whole result, leaving an empty map rather than null.
     */
    private static SparseArray<List<Float>> parseBeats(String beats) {
        SparseArray<List<Float>> typeBeats = new SparseArray<>();
        String lineSep = "\n";

        try {
            String[] lineArray = beats.split(lineSep);

            typeBeats = new SparseArray<>();
            for (int i = 0; i < lineArray.length; i++) {
                String[] temp = lineArray[i].split("\t");
                int key = Integer.valueOf(temp[1].trim());
                List<Float> typeBeatsList = typeBeats.get(key);
                if (typeBeatsList == null) {
                    typeBeatsList = new LinkedList<>();
                    typeBeats.put(key, typeBeatsList);
                }

                float keyValue = Float.valueOf(temp[0].trim()).floatValue();
                typeBeatsList.add(keyValue);
            }
        } catch (Exception e) {
            typeBeats.clear();
            e.printStackTrace();
        }
        return typeBeats;
    }


    /**
     * 适配节拍每段毫秒
     *
     * @param playParamList 所有分段
     * @param maxBeatSecond 最大节拍时长（秒）
     * @param isClimax      是否按前面的分段循环适配后续分段
     */
    public static long fitToBeatDuration(List<VideoEditPlayParam> playParamList, float maxBeatSecond, boolean isClimax) {
        // Sums segment durations until the total passes maxBeatMs; maxSize is the first segment
        // that overflows and duration is the total before it, or -1 if that is 0 or less. E.g.
        // 1000, 1500, 800 with 2.9 s: 1000, 2500, then 3300 > 2900, so maxSize 2 and 2500. A
        // maxBeatMs of 0 or less disables the cap.
        if (playParamList == null) {
            return -1;
        }
        // Seconds are scaled before the cast, so 2.9 gives 2900 ms.
        long maxBeatMs = (long) (maxBeatSecond * 1000);
        int maxSize = 0; //可以加入素材的最大位置（maxBeatMs 相应）
        long duration = 0;
        int size = playParamList.size();
        for (int i = 0; i < size; i++) {
            VideoEditPlayParam playParam = playParamList.get(i);
            duration += playParam.duration;
            if (maxBeatMs > 0 && duration > maxBeatMs) {
                maxSize = i;
                duration -= playParam.duration;
                if (duration <= 0) {
                    duration = -1;
                }
                if (LogUtil.DEBUG) {
                    LogUtil.debug("MIPushWrapper", "maxSize: " + i + ",i = " + i + ",maxBeatMs = " + duration);
                }
                break;
            }
        }

        // Without the climax flag, the total is returned and the list is left unchanged.
        if (!isClimax) {
            return duration;
        }
        //适配每一段
        if (maxSize > 0) {
            int tempSize = maxSize;
            for (int i = maxSize; i < playParamList.size(); i++) {
                VideoEditPlayParam meParam = playParamList.get(i);
                VideoEditPlayParam fromParam = playParamList.get(i % tempSize);
                meParam.duration = fromParam.duration;
                meParam.updateDynamicPicDuration(fromParam.duration);
            }
        } else {
            duration = -1;
        }
        return duration;
    }


    /**
     * Uses a one-second minimum for the first kept stretch of beats.
     */
    public static List<ImportMaterial> buildMaterials(
            List<MaterialItem> materialItems,
            AudioEntity audioEntity,
            float startOffset) {
        return buildMaterialsScaled(materialItems, audioEntity, startOffset, 1.0f);
    }

    public static List<ImportMaterial> buildMaterialsScaled(
            List<MaterialItem> materialItems,
            AudioEntity audioEntity,
            float startOffset,
            float minBeatDuration) {
        List<Float> fitBeats = trimBeatsFrom(audioEntity, 1, startOffset, minBeatDuration);
        List<Float> strbeats = toIntervals(fitBeats, startOffset, materialItems.size());
        List<ImportMaterial> result = new ArrayList<>();
        for (int i = 0; i < materialItems.size(); i++) {
            MaterialItem materialItem = materialItems.get(i);
            long duration = 0;
            // Items beyond the available gaps get 0, which convertMaterialItem replaces with its
            // image or video default.
            if (strbeats != null && strbeats.size() > i) {
                // Seconds to milliseconds, truncated: 0.4567 gives 456.
                duration = (long) (1000 * strbeats.get(i));
            }
            ImportMaterial material = ImportMaterial.convertMaterialItem(
                    materialItem,
                    duration);
            computeLoopCount(material);
            result.add(material);
        }
        return result;
    }

    public static void computeLoopCount(ImportMaterial material) {
        float duration = material.duration;
        // Loops only when the target is longer than a source of more than 100 ms, e.g. 6000 / 2500
        // = 2.4; otherwise the factor is 0.
        if (duration > material.sourceDuration && material.sourceDuration > 100) {
            float loopCount = duration * 1.0f / material.sourceDuration;
            material.loopCount = loopCount;
        } else {
            material.loopCount = 0;
        }
    }


}
