/*
 * Sends account, profile, backup and leaderboard requests to one server endpoint, picking the
 * operation with an action query parameter. Each suspend method switches to Dispatchers.IO and
 * sends a JSONObject payload by POST (the leaderboard uses GET). It runs the call synchronously on
 * the shared OkHttpClient and turns the reply into a Result. A reply counts as success only when
 * HTTP is 2xx and the body's "status" equals "success"; otherwise the body's message or a German
 * fallback becomes the failure. The methods share only the client, so no call order is required.
 */
package com.mitaria.data.remote

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cloud Sync Client — communicates with the cloud server
 * for profile synchronization, full backup/restore and the leaderboard.
 */
class CloudSyncClient {

    /**
     * This single client is reused by every method. Connecting may take up to 15 seconds and each
     * read up to 20 seconds; a timeout throws and is returned as Result.failure by the caller's
     * catch.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * Registers a new cloud account.
     */
    suspend fun registerUser(
        serverUrl: String,
        username: String,
        pin: String,
        avatar: String,
        email: String = "",
        phone: String = "",
        avatarImage: String = ""
    ): Result<String> = withContext(Dispatchers.IO) {
        // Anything thrown inside, such as I/O errors, timeouts or an unparsable URL, is turned
        // into Result.failure instead of escaping the coroutine.
        try {
            // The action goes into a query string appended to serverUrl, so a base of host/api
            // becomes host/api?action=register.
            val url = "$serverUrl?action=register"
            // All six fields are always sent, including blank defaults; updateProfile leaves out
            // some blank fields instead.
            val payload = JSONObject().apply {
                put("username", username)
                put("pin", pin)
                put("avatar", avatar)
                put("email", email)
                put("phone", phone)
                put("avatar_image", avatarImage)
            }
            val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

            // execute() blocks this IO thread until the reply arrives, and use closes the response
            // even when the block returns early.
            client.newCall(request).execute().use { response ->
                val responseText = response.body?.string() ?: ""
                // A body that is not a JSON object, such as an empty or HTML reply, yields null
                // instead of throwing, so the failure branch can still report the HTTP code.
                val json = try { JSONObject(responseText) } catch (e: Exception) { null }
                // Both checks must pass: a 2xx reply without status "success" fails, and so does
                // "success" on a non-2xx code. Once the null-safe comparison is true, json is
                // smart-cast to non-null.
                if (response.isSuccessful && json?.optString("status") == "success") {
                    // return@withContext leaves the block with this value; the other methods use
                    // the value of the use block instead.
                    return@withContext Result.success(
                        json.optString("message", "Account erfolgreich erstellt!")
                    )
                } else {
                    // optString returns an empty string, not null, for a missing key. So the
                    // fallback text with the HTTP code appears only when the body was not JSON,
                    // and a JSON reply without "message" gives an exception with an empty message.
                    val msg = json?.optString("message") ?: "Registrierung fehlgeschlagen (${response.code})"
                    return@withContext Result.failure(Exception(msg))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Updates the user's profile (PIN, Avatar, Contact info) on the cloud server.
     */
    suspend fun updateProfile(
        serverUrl: String,
        username: String,
        currentPin: String,
        newPin: String = "",
        avatar: String = "",
        email: String = "",
        phone: String = "",
        avatarImage: String = ""
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "$serverUrl?action=update_profile"
            val payload = JSONObject().apply {
                put("username", username)
                // The current PIN travels under "pin", as in the other account calls, and a
                // replacement goes under "new_pin".
                put("pin", currentPin)
                // new_pin, avatar and avatar_image are added only when non-blank, so a blank value
                // leaves the key out. email and phone are always put, so blank ones are sent as
                // empty strings.
                if (newPin.isNotBlank()) put("new_pin", newPin)
                if (avatar.isNotBlank()) put("avatar", avatar)
                put("email", email)
                put("phone", phone)
                if (avatarImage.isNotBlank()) put("avatar_image", avatarImage)
            }
            
            val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder().url(url).post(body).build()

            client.newCall(request).execute().use { response ->
                val responseText = response.body?.string() ?: ""
                val json = try { JSONObject(responseText) } catch (e: Exception) { null }
                if (response.isSuccessful && json?.optString("status") == "success") {
                    // The use block's last expression becomes the value of withContext.
                    Result.success(json.optString("message", "Profil erfolgreich aktualisiert!"))
                } else {
                    // Unlike registerUser and uploadBackup, this fallback does not include the
                    // HTTP status code.
                    val msg = json?.optString("message") ?: "Profil-Update fehlgeschlagen"
                    Result.failure(Exception(msg))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Resets the PIN using a recovery contact.
     */
    suspend fun forgotPassword(
        serverUrl: String,
        username: String,
        recoveryContact: String,
        newPin: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "$serverUrl?action=forgot_password"
            // No current PIN is sent; the account is named by username, along with the recovery
            // contact and the PIN to set.
            val payload = JSONObject().apply {
                put("username", username)
                put("recovery_contact", recoveryContact)
                put("new_pin", newPin)
            }
            
            val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder().url(url).post(body).build()

            client.newCall(request).execute().use { response ->
                val responseText = response.body?.string() ?: ""
                val json = try { JSONObject(responseText) } catch (e: Exception) { null }
                if (response.isSuccessful && json?.optString("status") == "success") {
                    Result.success(json.optString("message", "Passwort erfolgreich zurückgesetzt!"))
                } else {
                    val msg = json?.optString("message") ?: "Passwort-Reset fehlgeschlagen"
                    Result.failure(Exception(msg))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Uploads full backup to the server.
     */
    suspend fun uploadBackup(
        serverUrl: String,
        username: String,
        pin: String,
        avatar: String,
        email: String = "",
        phone: String = "",
        avatarImage: String = "",
        backupJson: String,
        totalXp: Int,
        level: Int,
        title: String,
        streakDays: Int,
        dropsCount: Int
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            val url = "$serverUrl?action=backup"
            // Profile fields, the backup text and the summary stats travel in one request.
            val payload = JSONObject().apply {
                put("username", username)
                put("pin", pin)
                put("avatar", avatar)
                put("email", email)
                put("phone", phone)
                put("avatar_image", avatarImage)
                // backupJson is put as a String, so it is sent as an escaped string value inside
                // the payload, not as a nested object.
                put("backup_json", backupJson)
                // These numbers are sent as separate top-level fields next to the backup.
                put("total_xp", totalXp)
                put("level", level)
                put("title", title)
                put("streak_days", streakDays)
                put("drops_count", dropsCount)
            }
            
            val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder().url(url).post(body).build()

            client.newCall(request).execute().use { response ->
                val responseText = response.body?.string() ?: ""
                val json = try { JSONObject(responseText) } catch (e: Exception) { null }
                if (response.isSuccessful && json?.optString("status") == "success") {
                    Result.success(json.optString("message", "Cloud-Backup erfolgreich!"))
                } else {
                    val msg = json?.optString("message") ?: "Backup fehlgeschlagen (${response.code})"
                    Result.failure(Exception(msg))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Restores full backup from the server.
     */
    suspend fun restoreBackup(
        serverUrl: String,
        username: String,
        pin: String
    ): Result<CloudRestoreResult> = withContext(Dispatchers.IO) {
        try {
            val url = "$serverUrl?action=restore"
            val payload = JSONObject().apply {
                put("username", username)
                put("pin", pin)
            }
            
            val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder().url(url).post(body).build()

            client.newCall(request).execute().use { response ->
                val responseText = response.body?.string() ?: ""
                val json = try { JSONObject(responseText) } catch (e: Exception) { null }
                // Missing fields get defaults, not errors: username falls back to the requested
                // name, level and streakDays to 1, totalXp and dropsCount to 0, and backupJson to
                // an empty string. A reply with only status "success" still produces a full
                // result.
                if (response.isSuccessful && json?.optString("status") == "success") {
                    Result.success(
                        CloudRestoreResult(
                            username = json.optString("username", username),
                            avatar = json.optString("avatar", "👑"),
                            email = json.optString("email", ""),
                            phone = json.optString("phone", ""),
                            avatarImage = json.optString("avatar_image", ""),
                            totalXp = json.optInt("total_xp", 0),
                            level = json.optInt("level", 1),
                            title = json.optString("title", "Catch Novice"),
                            streakDays = json.optInt("streak_days", 1),
                            dropsCount = json.optInt("drops_count", 0),
                            backupJson = json.optString("backup_json", "")
                        )
                    )
                } else {
                    // A non-JSON reply gets the fixed text without a code; a JSON reply with no
                    // message gives an empty message.
                    val msg = json?.optString("message") ?: "Wiederherstellung fehlgeschlagen"
                    Result.failure(Exception(msg))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fetches public leaderboard.
     */
    suspend fun fetchLeaderboard(
        serverUrl: String
    ): Result<List<LeaderboardEntry>> = withContext(Dispatchers.IO) {
        try {
            val url = "$serverUrl?action=leaderboard"
            // This is the only GET request; it sends no body and no credentials.
            val request = Request.Builder().url(url).get().build()

            client.newCall(request).execute().use { response ->
                val responseText = response.body?.string() ?: ""
                val json = try { JSONObject(responseText) } catch (e: Exception) { null }
                if (response.isSuccessful && json?.optString("status") == "success") {
                    // A missing or non-array "leaderboard" key gives an empty array, so the call
                    // succeeds with an empty list.
                    val arr = json.optJSONArray("leaderboard") ?: JSONArray()
                    val list = mutableListOf<LeaderboardEntry>()
                    // Rank is taken from array position (index 0 is rank 1), so ranks follow the
                    // order the server sends and ignore any rank field in the items.
                    for (i in 0 until arr.length()) {
                        // getJSONObject throws if an element is not an object. The outer catch
                        // then fails the whole call instead of skipping that entry.
                        val item = arr.getJSONObject(i)
                        list.add(
                            LeaderboardEntry(
                                rank = i + 1,
                                username = item.optString("username", "Anonym"),
                                avatar = item.optString("avatar", "👑"),
                                level = item.optInt("level", 1),
                                title = item.optString("title", "Catch Novice"),
                                xp = item.optInt("xp", 0),
                                streakDays = item.optInt("streak_days", 1),
                                dropsCount = item.optInt("drops_count", 0)
                            )
                        )
                    }
                    // For example, a three-element array yields entries ranked 1, 2 and 3 in
                    // server order.
                    Result.success(list)
                } else {
                    val msg = json?.optString("message") ?: "Leaderboard nicht erreichbar"
                    Result.failure(Exception(msg))
                }
            }
        } catch (e: Exception) {
            // Partial parsing work is dropped; the caller receives only the exception.
            Result.failure(e)
        }
    }
}
