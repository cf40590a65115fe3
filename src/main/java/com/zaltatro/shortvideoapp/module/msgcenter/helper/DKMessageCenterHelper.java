package com.zaltatro.shortvideoapp.module.msgcenter.helper;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMsgSaveEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVOfflineMsgEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.protol.MessagePullProtocol;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgCenterEvent;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

/**
 * 消息中心工具类
 */
public class DKMessageCenterHelper {
    /** 缓存数据 */
    public static SVMsgSaveEntity cachedSaveEntity;
    /** 拉取后是否还有未读消息 */
    private static boolean pendingSync;

    public static boolean isPendingSync() {
        return pendingSync;
    }

    public static void setPendingSync(boolean pendingSync) {
        DKMessageCenterHelper.pendingSync = pendingSync;
    }

    /**
     * 获取消息保存数据，优先取内存缓存，否则从本地读取
     * @return 当前用户的消息保存数据
     */
    public static SVMsgSaveEntity getSaveEntity() {
        if (cachedSaveEntity == null || cachedSaveEntity.kugouId != UserInfoManager.getKugouId()) {
            String key = "msg.center.save.key." + UserInfoManager.getKugouId();
            String obj = (String) SharedPreferencesUtil.get(AppContext.getContext(), key, "");
            SVMsgSaveEntity saveEntity = null;
            if (!TextUtils.isEmpty(obj)) {
                saveEntity = parseSaveEntity(obj);
            }
            cachedSaveEntity = saveEntity != null ? saveEntity : new SVMsgSaveEntity(UserInfoManager.getKugouId());
        }
        return cachedSaveEntity;
    }

    private static SVMsgSaveEntity parseSaveEntity(String obj) {
        SVMsgSaveEntity entity = null;
        try {
            entity = JsonUtils.fromJson(obj, SVMsgSaveEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 把这个类型的未读消息数清空，并保存到本地
     * @param msgType
     *          消息类型，请参考{@link MsgTypePlayerAction}
     */
    public static void clearCount(int msgType) {
        SVMsgSaveEntity saveEntity = getSaveEntity();
        if (saveEntity == null) {
            return;
        }
        boolean needSave = true;

        switch (msgType) {
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_LIKE:
                saveEntity.getLikes().count = 0;
                break;
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_COMMENT:
                saveEntity.getComments().count = 0;
                break;
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_FOCUS:
                saveEntity.getFocus().count = 0;
                break;
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_ZHUSHOU:
                saveEntity.getZhushou().count = 0;
                break;
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_HEYAN:
                saveEntity.getCostar().count = 0;
                break;
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_SYSTEM:
                break;
            case MsgTypePlayerAction.MSG_TYPE_AT_ME:
                saveEntity.getAtme().count = 0;
                break;
            default:
                needSave = false;
        }
        if (needSave) {
            saveSaveEntity();
        }
    }

    /**
     * 记录消息
     * @param fromType
     *          消息类型，请参考{@link MsgTypePlayerAction}
     * @param entity
     *          消息体
     * @param latestTime
     *          最新时间
     * @param needAddCount
     *          是否需要更新消息总数，true: 更新消息条数，false: 只记录消息，消息总数不变
     *
     * @return true: 消息已记录，false: 消息体为空
     */
    public static boolean recordMessage(int fromType, MsgContentEntity entity, long latestTime,
                                        boolean needAddCount) {
        if (entity == null) {
            return false;
        }
        SVMsgSaveEntity saveEntity = getSaveEntity();
        switch (fromType) {
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_LIKE:
                SVOfflineMsgEntity likes = saveEntity.getLikes();
                int like = 0;
                // 相同昵称只取最新的
                Iterator<MsgContentEntity> iterator = likes.getItems().iterator();
                while (iterator.hasNext()) {
                    MsgContentEntity temp = iterator.next();
                    if (temp != null && TextUtils.equals(temp.nick_name, entity.nick_name)) {
                        // 相同昵称时，需要把旧的数据删除
                        iterator.remove();
                        continue;
                    }
                    if (like >= 5) {
                        // 超出5条的旧数据删除
                        iterator.remove();
                    }
                    like++;
                }
                likes.count += needAddCount ? 1 : 0;
                likes.latest_time = latestTime;
                likes.getItems().add(0, entity);
                break;
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_COMMENT:
                SVOfflineMsgEntity comments = saveEntity.getComments();
                comments.getItems().clear();
                comments.getItems().add(entity);
                comments.count += needAddCount ? 1 : 0;
                comments.latest_time = latestTime;
                break;
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_HEYAN:
                SVOfflineMsgEntity costars = saveEntity.getCostar();
                costars.getItems().clear();
                costars.getItems().add(entity);
                costars.count += needAddCount ? 1 : 0;
                costars.latest_time = latestTime;
                break;
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_ZHUSHOU:
                SVOfflineMsgEntity zhushous = saveEntity.getZhushou();
                zhushous.getItems().clear();
                zhushous.getItems().add(entity);
                zhushous.count += needAddCount ? 1 : 0;
                zhushous.latest_time = latestTime;
                break;
            case MsgTypePlayerAction.MSG_TYPE_VIDEO_FOCUS:
                SVOfflineMsgEntity focus = saveEntity.getFocus();
                int focusCount = 0;
                // 相同昵称只取最新的
                Iterator<MsgContentEntity> focusIterator = focus.getItems().iterator();
                while (focusIterator.hasNext()) {
                    MsgContentEntity temp = focusIterator.next();
                    if (temp != null && TextUtils.equals(temp.nick_name, entity.nick_name)) {
                        // 相同昵称时，需要把旧的数据删除
                        focusIterator.remove();
                        continue;
                    }
                    if (focusCount >= 5) {
                        // 超出5条的旧数据删除
                        focusIterator.remove();
                    }
                    focusCount++;
                }
                focus.count += needAddCount ? 1 : 0;
                focus.latest_time = latestTime;
                focus.getItems().add(0, entity);
                break;
            case MsgTypePlayerAction.MSG_TYPE_AT_ME:
                SVOfflineMsgEntity atde = saveEntity.getAtme();
                atde.getItems().clear();
                atde.getItems().add(entity);
                atde.count += needAddCount ? 1 : 0;
                atde.latest_time = latestTime;
                break;
            default:
                break;
        }
        saveSaveEntity();
        return true;
    }

    /**
     * 计算总的未读消息数
     * @return 各类型未读消息数之和
     */
    public static int getTotalCount() {
        SVMsgSaveEntity saveEntity = getSaveEntity();
        if (saveEntity == null) {
            return 0;
        }
        int total = 0;
        total += saveEntity.getLikes().count;
        total += saveEntity.getComments().count;
        total += saveEntity.getFocus().count;
        total += saveEntity.getCostar().count;
        total += saveEntity.getZhushou().count;
        total += saveEntity.getAtme().count;
        return total;
    }

    /**
     * 通知消息中心未读数量变更：更新待同步标记（角标据此显示），并通知首页刷新
     */
    public static void notifyUnreadChanged() {
        setPendingSync(getTotalCount() > 0);
        EventBus.getDefault().post(new MsgCenterEvent());
    }

    /**
     * 保存消息
     */
    public static void saveSaveEntity() {
        try {
            SVMsgSaveEntity saveEntity = getSaveEntity();
            String key = "msg.center.save.key." + saveEntity.kugouId;
            String value = saveEntity.toString();
            SharedPreferencesUtil.put(AppContext.getContext(), key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 合并数据
     *
     * @param needAddCount boolean
     * 是否需要增加未读消息数量
     * @param entity {@link SVMsgSaveEntity}
     */
    public static void mergeSaveEntity(boolean needAddCount, SVMsgSaveEntity entity) {
        if (entity == null) {
            return;
        }
        SVMsgSaveEntity saveEntity = getSaveEntity();
        if (saveEntity == null) {
            cachedSaveEntity = entity;
            return;
        }
        saveEntity.getLikes().update(needAddCount, true, entity.getLikes());
        saveEntity.getComments().update(needAddCount, false, entity.getComments());
        saveEntity.getFocus().update(needAddCount, true, entity.getFocus());
        saveEntity.getCostar().update(needAddCount, false, entity.getCostar());
        saveEntity.getZhushou().update(needAddCount, false, entity.getZhushou());
        saveEntity.getAtme().update(needAddCount, false, entity.getAtme());
    }

    /**
     * 请求消息数据
     *
     * @param kugouId
     *          用户id
     */
    public static void fetchSaveEntity(long kugouId) {
        MessagePullProtocol messagePullProtocol = new MessagePullProtocol(AppContext.getContext());
        messagePullProtocol.requestPullMessages(kugouId, new FxProtocolClient.TypedObjectHandler<SVMsgSaveEntity>() {
            @Override
            public void onSuccess(SVMsgSaveEntity entity) {
                if (entity == null) {
                    return;
                }
                entity.kugouId = kugouId;
                mergeSaveEntity(true, entity);

                saveSaveEntity();

                setPendingSync(getTotalCount() > 0);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errCode, String message) {

            }
        });
    }

    /**
     * 消息类型
     */
    public @interface MsgTypePlayerAction {
        int MSG_TYPE_VIDEO_LIKE = 1;
        int MSG_TYPE_VIDEO_COMMENT = 2;
        int MSG_TYPE_VIDEO_FOCUS = 3;
        int MSG_TYPE_VIDEO_HEYAN = 4;
        int MSG_TYPE_VIDEO_ZHUSHOU = 5;
        int MSG_TYPE_VIDEO_SYSTEM = 6;
        int MSG_TYPE_VIDEO_NEW = 7;
        int MSG_TYPE_AT_ME = 8;
    }
}
