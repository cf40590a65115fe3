/*
 * Request builders for user profiles, coser and photographer applications, liked and replied
 * posts, and the block list, each sent through RequestSender with the caller's callback, request
 * code and tag. Each method forms a URL from API_BASE_URL plus a path, some of them ending with
 * the user id and a slash. Requests come in three kinds: ones signed from the URL alone with
 * ApiSigner.signUrl, ones whose parameter map is signed together with the URL by signParams, and
 * ones whose map is passed to RequestSender as built, without ApiSigner.
 */
package com.zaltatro.moe.me.request;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.moe.utils.AppConstants;

import java.util.LinkedHashMap;

public class UserApi {
  /**
   * The holder class creates the one instance on the first getInstance call, because JVM class
   * initialization runs only once.
   */
  private static class SingletonHolder {
    private static final UserApi INSTANCE = new UserApi();
  }

  public static UserApi getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void getCoserInfo(String userId, int requestCode, String requestTag,
      ResponseCallback callback) {
    // With user id 7 the URL is API_BASE_URL + "user/coser_info/7/", and the signature is built
    // from that URL only.
    String uri = String.format("%s%s%s%s", AppConstants.API_BASE_URL, "user/coser_info/", userId,
        "/");
    RequestSender.requestWithMap(callback, uri, ApiSigner.signUrl(uri), requestCode,
        requestTag);
  }

  public void applyCoser(String userId, int requestCode, String requestTag,
      ResponseCallback callback) {
    String uri = String.format("%s%s%s%s", AppConstants.API_BASE_URL, "user/coser_apply/", userId,
        "/");
    RequestSender.requestWithMap(callback, uri, ApiSigner.signUrl(uri), requestCode,
        requestTag);
  }

  /**
   * 申请coser认证
   */
  public void applyCoserCertificate(LinkedHashMap<String, String> paramMap, int requestCode,
      String requestTag, ResponseCallback callback) {
    // The caller's entries are copied into a new map in their original order and sent without
    // signing.
    String uri =
        String.format("%s%s", AppConstants.API_BASE_URL, "user/apply_coser_certificate/");
    LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap();
    linkedHashMap.putAll(paramMap);
    RequestSender.requestWithMap(callback, uri, linkedHashMap, requestCode, requestTag);
  }

  public void getCameristApply(LinkedHashMap<String, String> paramMap, int requestCode,
      String requestTag, ResponseCallback callback) {
    String uri = String.format("%s%s", AppConstants.API_BASE_URL, "user/get_camerist_apply/");
    RequestSender.requestWithMap(callback, uri, ApiSigner.signUrl(uri), requestCode,
        requestTag);
  }

  public void submitCameristApply(LinkedHashMap<String, String> paramMap, int requestCode,
      String requestTag, ResponseCallback callback) {
    String uri = String.format("%s%s", AppConstants.API_BASE_URL, "user/camerist_apply/");
    LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap();
    linkedHashMap.putAll(paramMap);
    RequestSender.requestWithMap(callback, uri, linkedHashMap, requestCode, requestTag);
  }

  public void getLikedPosts(String userId, int page, int size, int requestCode, String requestTag,
      ResponseCallback callback) {
    String uri = String.format("%s%s", AppConstants.API_BASE_URL,
        "circle/liked_post/");
    // The LinkedHashMap keeps the order page_index, page_size, user_id as it is handed to
    // signParams together with the URL.
    LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
    paramMap.put("page_index", String.valueOf(page));
    paramMap.put("page_size", String.valueOf(size));
    paramMap.put("user_id", userId);
    RequestSender.requestWithMap(callback, uri, ApiSigner.signParams(paramMap, uri),
        requestCode, requestTag);
  }

  /**
   * Same parameter layout as getLikedPosts, sent to circle/replied_post/.
   */
  public void getRepliedPosts(String userId, int page, int size, int requestCode, String requestTag,
      ResponseCallback callback) {
    String uri = String.format("%s%s", AppConstants.API_BASE_URL,
        "circle/replied_post/");
    LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
    paramMap.put("page_index", String.valueOf(page));
    paramMap.put("page_size", String.valueOf(size));
    paramMap.put("user_id", userId);
    RequestSender.requestWithMap(callback, uri, ApiSigner.signParams(paramMap, uri),
        requestCode, requestTag);
  }

  /**
   * The user id goes in the path, while the fields to update come from the caller's map, copied in
   * order and sent unsigned.
   */
  public void updateInfo(LinkedHashMap<String, String> paramMap, String userId, int requestCode,
      String requestTag, ResponseCallback callback) {
    String uri =
        String.format("%s%s%s%s", AppConstants.API_BASE_URL, "user/update_info/", userId, "/");
    LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap();
    linkedHashMap.putAll(paramMap);
    RequestSender.requestWithMap(callback, uri, linkedHashMap, requestCode, requestTag);
  }

  public void getSelfInfo(ResponseCallback callback, String userId, int requestCode,
      String requestTag) {
    String uri =
        String.format("%s%s%s%s", AppConstants.API_BASE_URL, "user/self_info/", userId, "/");
    RequestSender.requestWithMap(callback, uri, ApiSigner.signUrl(uri), requestCode,
        requestTag);
  }

  /**
   * Same shape as getSelfInfo, sent to the self_info_v2 path.
   */
  public void getSelfInfoV2(ResponseCallback callback, String userId, int requestCode,
      String requestTag) {
    String uri =
        String.format("%s%s%s%s", AppConstants.API_BASE_URL, "user/self_info_v2/", userId, "/");
    RequestSender.requestWithMap(callback, uri, ApiSigner.signUrl(uri), requestCode,
        requestTag);
  }

  public void getUserInfo(ResponseCallback callback, String userId, int requestCode,
      String requestTag) {
    String uri = String.format("%s%s%s%s", AppConstants.API_BASE_URL, "user/info/", userId, "/");
    RequestSender.requestWithMap(callback, uri, ApiSigner.signUrl(uri), requestCode,
        requestTag);
  }

  /**
   * 用户拉黑
   */
  public void blockUser(String userId, int requestCode, String requestTag,
      ResponseCallback callback) {
    String uri = String.format("%s%s", AppConstants.API_BASE_URL, "user/make_user_black/");
    LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
    paramMap.put("user_id", userId);
    // "term" is always sent as "0"; as in unblockUser, the map is sent without ApiSigner.
    paramMap.put("term", "0");
    RequestSender.requestWithMap(callback, uri, paramMap, requestCode, requestTag);
  }

  /**
   * 取消拉黑
   */
  public void unblockUser(String userId, int requestCode, String requestTag,
      ResponseCallback callback) {
    String uri = String.format("%s%s", AppConstants.API_BASE_URL, "user/release_user_black/");
    LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
    paramMap.put("user_id", userId);
    RequestSender.requestWithMap(callback, uri, paramMap, requestCode, requestTag);
  }

  /**
   * 黑名单
   */
  public void getBlacklist(String userId, int pageIndex, int pageSize, int requestCode,
      String requestTag, ResponseCallback callback) {
    String uri = String.format("%s%s", AppConstants.API_BASE_URL, "user/black_user_list/");
    LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
    // user_id comes first, followed by the paging values; unlike blockUser, this map is signed.
    paramMap.put("user_id", userId);
    paramMap.put("page_index", String.valueOf(pageIndex));
    paramMap.put("page_size", String.valueOf(pageSize));
    RequestSender.requestWithMap(callback, uri, ApiSigner.signParams(paramMap, uri),
        requestCode, requestTag);
  }
}
