/*
 * Coroutine body that checks a server address from the payload, signs in, fetches the library and
 * saves the connection. With a username it posts to /api/login and uses the returned token;
 * otherwise a trimmed API key of at least 20 chars is used, with account "owner". Under
 * OfflineStore.lock it clears stored data when the server or account changed, stores the key as
 * AES/GCM output with a new generation id, and saves the library. It returns the library JSON with
 * "account" added, and any failure propagates unchecked.
 */
package app.bridge;

import android.util.Base64;

import com.torbetro.wave.MainActivity;

import java.net.URI;
import java.util.UUID;

import javax.crypto.Cipher;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ServerConnector extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;
    public final JSONObject payload;

    public ServerConnector(MainActivity activity, Continuation completion, JSONObject payload) {
        super(2, completion);
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ServerConnector) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ServerConnector(this.activity, completion, this.payload);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            OfflineStore offlineStore;
            ResultKt.throwOnFailure(result);

            offlineStore = this.activity.store;
            if (offlineStore == null) {
                o1.h_2.h("store");
                throw null;
            }

            String url = this.payload.getString("url");
            o1.h_2.d(url, "getString(...)");
            // A missing key, username or password becomes an empty string, so the branch below is
            // chosen by which field is blank.
            String apiKey = this.payload.optString("key", "");
            o1.h_2.d(apiKey, "optString(...)");
            String username = this.payload.optString("username", "");
            o1.h_2.d(username, "optString(...)");
            String password = this.payload.optString("password", "");
            o1.h_2.d(password, "optString(...)");

            Object parsed;
            try {
                // Whitespace is trimmed before parsing; a syntax error becomes a null URI and
                // fails the checks below.
                parsed = new URI(StringsKt.trim(url).toString());
            } catch (Throwable parseError) {
                parsed = ResultKt.createFailure(parseError);
            }

            boolean valid = true;
            if (parsed instanceof kotlin.Result.Failure) {
                parsed = null;
            }
            URI uri = (URI) parsed;

            if (o1.h_2.a(uri != null ? uri.getScheme() : null, "https")
                && uri.getHost() != null
                && uri.getUserInfo() == null) {
                String path = uri.getPath();
                if (path == null) {
                    path = "";
                }
                // The path must be empty once '/' is trimmed from both ends
                char[] trimChars = {'/'};
                int end = path.length() - 1;
                int start = 0;
                boolean startFound = false;
                while (start <= end) {
                    char charAt = path.charAt(!startFound ? start : end);
                    int matchIndex = 0;
                    while (true) {
                        // There is only one trim char, so reaching index 1 means no match, and -1
                        // records that.
                        if (matchIndex >= 1) {
                            matchIndex = -1;
                            break;
                        }
                        if (charAt == trimChars[matchIndex]) {
                            break;
                        } else {
                            matchIndex++;
                        }
                    }
                    boolean matches = matchIndex >= 0;
                    if (!startFound) {
                        if (!matches) {
                            startFound = true;
                        } else {
                            start++;
                        }
                    } else if (matches) {
                        end--;
                    } else {
                        break;
                    }
                }
                if (path.subSequence(start, end + 1).toString().length() == 0) {
                    // A query or fragment also makes the address invalid, even when the path is
                    // empty.
                    if (uri.getQuery() != null || uri.getFragment() != null) {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            } else {
                valid = false;
            }

            if (!valid) {
                throw new IllegalArgumentException("Enter the HTTPS address of your Wave server");
            }

            o1.h_2.b(uri);
            String baseUrl = "https://" + uri.getAuthority();

            String account;
            Credentials credentials;
            if (!StringsKt.isBlank(username)) {
                // The login call carries an empty key; the username is trimmed but the password is
                // sent as typed. The reply must hold "account" and "token", or getString throws.
                JSONObject login = (JSONObject) offlineStore.request("/api/login", new JSONObject().put("username", StringsKt.trim(username).toString()).put("password", password).put("device", true), new Credentials(baseUrl, ""));
                account = login.getString("account");
                o1.h_2.d(account, "getString(...)");
                String token = login.getString("token");
                o1.h_2.d(token, "getString(...)");
                credentials = new Credentials(baseUrl, token);
            } else {
                // Without a username, the key must be at least 20 chars after trimming; a shorter
                // or blank key ends with a request for a username and password.
                if (StringsKt.trim(apiKey).toString().length() < 20) {
                    throw new IllegalArgumentException("Enter a Wave username and password");
                }
                account = "owner";
                String trimmedKey = StringsKt.trim(apiKey).toString();
                credentials = new Credentials(baseUrl, trimmedKey);
            }

            // The library is fetched with the new credentials before anything is saved, so a
            // failed request leaves the stored connection as it was.
            JSONObject library = (JSONObject) offlineStore.request("/api/library", null, credentials);

            synchronized (OfflineStore.lock) {
                String previousUrl = offlineStore.prefs.getString("url", null);
                // Stored data is cleared only when a url was stored before and either the url or
                // the account differs; a missing stored account counts as "owner".
                if (previousUrl != null && (!previousUrl.equals(baseUrl) || !o1.h_2.a(offlineStore.prefs.getString("account", "owner"), account))) {
                    offlineStore.clearAll();
                }
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // The cipher picks a fresh IV on each call, and that IV is stored beside the
                // output, as Base64 IV text, ':', then Base64 output text.
                cipher.init(1, OfflineStore.getOrCreateKey());
                byte[] bytes = credentials.key.getBytes(Charsets.UTF_8);
                o1.h_2.d(bytes, "getBytes(...)");
                byte[] doFinal = cipher.doFinal(bytes);
                String secret = Base64.encodeToString(cipher.getIV(), 2) + ":" + Base64.encodeToString(doFinal, 2);
                // commit writes synchronously. Offline mode is switched off, and a new random
                // generation marks the change so that artwork downloads already in flight skip
                // caching.
                offlineStore.prefs.edit().putString("url", credentials.url).putString("secret", secret).putString("account", account).putBoolean("offlineMode", false).putString("generation", UUID.randomUUID().toString()).commit();
                offlineStore.saveLibrary(library);
            }

            // put changes the library object itself and returns it, so "account" is added after
            // saving and the caller learns which account is signed in.
            JSONObject put = library.put("account", account);
            o1.h_2.d(put, "put(...)");
            return put;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
