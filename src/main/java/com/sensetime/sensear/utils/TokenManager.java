/*
 * Keeps, as one process-wide instance, the authorization token, its validity window and the
 * configuration strings from the last auth response, and persists that response encrypted in the
 * app cache directory. saveToken records a new response in memory at once; when the token changed,
 * it parses the token header and rewrites the cache file on a single-thread executor.
 * loadCachedJson restores state from that file while nothing is held in memory. Every field is
 * read and written under the TokenManager.class lock, and isTokenValid and needsRefresh judge the
 * token from validHours and lastFetchTime.
 */
package com.sensetime.sensear.utils;

import com.zaltatro.fanxing.core.common.logger.Logger;
import android.content.Context;
import android.util.Base64;

import com.sensetime.sensear.device.AdApiClient;
import com.sensetime.sensear.info.InfoKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenManager {

    private static String TAG = "TokenDebug";
    private static TokenManager instance = null;
    private String token;
    private long lastFetchTime;
    private long validHours;
    private String sdkKey;
    private String configuration;
    private String featureConfiguration;
    private String cacheFileName;
    /**
     * A single worker thread, so cache reads and writes run in submission order and never overlap.
     */
    private ExecutorService executor;
    /**
     * Decrypted response JSON. While it is null, each loadCachedJson call tries to load the cache
     * file again.
     */
    private JSONObject cachedJson;

    private TokenManager() {
        token = null;
        // -1 marks an unknown fetch time or validity; isTokenValid and needsRefresh both treat
        // validHours == -1 as no usable token.
        lastFetchTime = -1;
        validHours = -1;
        sdkKey = null;
        configuration = null;
        featureConfiguration = null;
        cacheFileName = "sensear.dat";
        executor = Executors.newSingleThreadExecutor();
        cachedJson = null;
    }

    public static TokenManager getInstance() {
        // Creates the instance lazily under the same class monitor that every accessor uses.
        synchronized (TokenManager.class) {
            if (instance == null) {
                instance = new TokenManager();
            }
        }
        return instance;
    }

    /**
     * Runs the read on the executor and blocks on the future, so it waits behind any cache write
     * already queued. A missing file or any failure yields null.
     */
    private String readCacheFile(final Context context) {
        final Context appContext = context.getApplicationContext();
        if (appContext == null) return null;

        Future<String> readFuture = executor.submit(new Callable<String>() {
            @Override
            public String call() {
                String text = null;
                File file = new File(appContext.getCacheDir().getPath() + File.separator + cacheFileName);
                if (file.exists()) {
                    InputStream ips = null;
                    try {
                        StringBuffer sb = new StringBuffer();
                        byte[] buffer = new byte[1024];
                        ips = new FileInputStream(file);
                        int len;
                        while ((len = ips.read(buffer)) != -1) {
                            // Each 1 KB chunk is decoded separately with the platform default
                            // charset.
                            sb.append(new String(buffer, 0, len));
                        }
                        text = sb.toString();
                    } catch (IOException e) {
                        e.printStackTrace();
                        text = null;
                    } finally {
                        if (ips != null) {
                            try {
                                ips.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                return text;
            }
        });

        try {
            return readFuture.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any difference from the stored token counts as changed, including a first token arriving
     * when none is stored.
     */
    private boolean isTokenChanged(String newToken) {
        synchronized (TokenManager.class) {
            if (token == null && newToken != null) {
                return true;
            }
            return !token.equals(newToken);
        }
    }

    /**
     * Returns the in-memory JSON if there is one. Otherwise it decrypts the cache file with
     * AdApiClient.appSecret, parses it, and restores the token, validity and configuration
     * strings. The token is split on dots: the Base64-decoded first part is a JSON header whose
     * expire sets validHours, and the second part's create_time sets lastFetchTime. It returns
     * null when the file is absent or on any JSONException, even one raised by the token header.
     */
    public JSONObject loadCachedJson(final Context context) {
        final Context appContext = context.getApplicationContext();
        if (appContext == null) return null;

        synchronized (TokenManager.class) {
            if (cachedJson == null) {
                File file = new File(appContext.getCacheDir().getPath() + File.separator + cacheFileName);
                if (!file.exists()) {
                    cachedJson = null;
                } else {
                    String encJsonStr = readCacheFile(appContext);
                    try {
                        String plainJsonStr = EncryptUtils.decrypt(encJsonStr, AdApiClient.appSecret);
                        cachedJson = new JSONObject(plainJsonStr);

                        String authToken = cachedJson.optString(InfoKeys.AUTHORIZATION, null);
                        if (authToken != null) {
                            String[] jwtAttrs = authToken.split("\\.");
                            // Validity is restored only when the token has at least a header and a
                            // claims part. A token without dots is still stored, but validHours
                            // keeps its previous value, initially -1, so isTokenValid reports
                            // false.
                            if (jwtAttrs.length > 1) {
                                String headerStr = new String(Base64.decode(jwtAttrs[0], Base64.NO_WRAP));
                                JSONObject jwtHeader = new JSONObject(headerStr);
                                setValidHours(jwtHeader.optLong(InfoKeys.EXPIRE, -1));

                                String claimsStr = new String(Base64.decode(jwtAttrs[1], Base64.NO_WRAP));
                                JSONObject jwtClaims = new JSONObject(claimsStr);
                                // create_time is later compared with System.currentTimeMillis(),
                                // so it must be in milliseconds.
                                setLastFetchTime(jwtClaims.optLong(InfoKeys.CREATE_TIME, -1));
                            }

                            setToken(authToken);
                        }

                        setSdkKey(cachedJson.optString(InfoKeys.SDK_KEY, null));
                        setConfiguration(cachedJson.optString(InfoKeys.CONFIGURATION, null));
                        setFeatureConfiguration(cachedJson.optString(InfoKeys.FEATURE_CONFIGURATION, null));
                    } catch (JSONException e) {
                        cachedJson = null;
                        Logger.error(TAG, e.toString());
                    } catch (Exception e) {
                        Logger.error(TAG, e.toString());
                    }
                }
            }
            return cachedJson;
        }
    }

    public void setLastFetchTime(long fetchTime) {
        synchronized (TokenManager.class) {
            lastFetchTime = fetchTime;
        }
    }

    /**
     * Stores the response in memory first, so loadCachedJson returns it even before the file write
     * finishes. The token is replaced and the background task queued only when the Authorization
     * value differs from the stored token. Repeating the same token leaves validity, the
     * configuration strings and the cache file untouched.
     */
    public void saveToken(final Context context, final JSONObject json) {
        if (json == null) return;
        final Context appContext = context.getApplicationContext();
        if (appContext == null) return;

        setCachedJson(json);

        final String authorization = json.optString(InfoKeys.AUTHORIZATION, null);
        if (authorization == null) return;

        if (isTokenChanged(authorization)) {
            // Set synchronously so that a second call with the same token, made before the task
            // runs, is seen as unchanged.
            setToken(authorization);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] jwtAttrs = authorization.split("\\.");
                        if (jwtAttrs.length > 0) {
                            String headerStr = new String(Base64.decode(jwtAttrs[0], Base64.NO_WRAP));
                            JSONObject jwtHeader = new JSONObject(headerStr);
                            setValidHours(jwtHeader.optLong(InfoKeys.EXPIRE, -1));

                            // Validity counts from the moment of saving, not from the token's
                            // create_time claim, unlike the load path.
                            setLastFetchTime(System.currentTimeMillis());
                        }

                        // These setters are in the same try as the header parse, so a header that
                        // fails to parse skips them too; the file is still written below.
                        setSdkKey(json.optString(InfoKeys.SDK_KEY, null));
                        setConfiguration(json.optString(InfoKeys.CONFIGURATION, null));
                        setFeatureConfiguration(json.optString(InfoKeys.FEATURE_CONFIGURATION, null));
                    } catch (JSONException e) {
                        Logger.error(TAG, e.toString());
                    } catch (IllegalArgumentException e) {
                        Logger.error(TAG, e.toString());
                    }

                    try {
                        File cacheFile = new File(appContext.getCacheDir().getPath() + File.separator + cacheFileName);
                        // The whole file is overwritten (append = false) with the encrypted JSON
                        // text.
                        FileWriter writer = new FileWriter(cacheFile, false);
                        String encrypedStr = EncryptUtils.encrypt(json.toString(), AdApiClient.appSecret);
                        writer.write(encrypedStr);
                        writer.flush();
                        writer.close();
                    } catch (IOException e) {
                        Logger.error(TAG, e.toString());
                    } catch (Exception e) {
                        Logger.error(TAG, e.toString());
                    }
                }
            });
        }
    }

    public void setToken(String newToken) {
        synchronized (TokenManager.class) {
            token = newToken;
        }
    }

    public void setCachedJson(JSONObject json) {
        synchronized (TokenManager.class) {
            cachedJson = json;
        }
    }

    public void setValidHours(long hours) {
        synchronized (TokenManager.class) {
            validHours = hours;
        }
    }

    public void setSdkKey(String key) {
        synchronized (TokenManager.class) {
            sdkKey = key;
        }
    }

    public void setConfiguration(String config) {
        synchronized (TokenManager.class) {
            configuration = config;
        }
    }

    /**
     * Valid while lastFetchTime plus validHours hours is still ahead of now. Example: with
     * validHours 24 and lastFetchTime 1,000,000 the token stays valid while now < 1,000,000 +
     * 86,400,000 = 87,400,000.
     */
    public boolean isTokenValid() {
        synchronized (TokenManager.class) {
            if (token == null || validHours == -1) {
                return false;
            }

            long validTime = validHours * InfoKeys.HOUR_IN_MILLIS;
            return lastFetchTime + validTime > System.currentTimeMillis();
        }
    }

    public void setFeatureConfiguration(String config) {
        synchronized (TokenManager.class) {
            featureConfiguration = config;
        }
    }

    /**
     * Requests a refresh once half the validity has passed, before the token actually expires;
     * with validHours 24 that is after 43,200,000 ms. A missing token or unknown validity always
     * requests one.
     */
    public boolean needsRefresh() {
        synchronized (TokenManager.class) {
            if (token == null || validHours == -1) {
                return true;
            }

            long halfTime = validHours * InfoKeys.HOUR_IN_MILLIS / 2;
            return System.currentTimeMillis() - lastFetchTime > halfTime;
        }
    }

    public String getToken() {
        synchronized (TokenManager.class) {
            return token;
        }
    }
}
