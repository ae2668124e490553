/*
 * Keeps the signed-in state and current user profile for the app and tells listeners when either
 * changes. State, user and a restore generation counter sit under one lock, and every change goes
 * through updateState, which posts the new state to each listener on the callback executor.
 * Sign-in stores the tokens and moves to SignedIn. A restore uses the saved refresh token to get a
 * new access token and then fetches the profile, and it drops any callback whose generation is no
 * longer current. The companion factory builds the clients around one shared token store and links
 * token refresh failure back to clearSession.
 */
package com.dalroza.zenora.core.auth

import android.content.Context
import com.dalroza.zenora.core.analytics.AnalyticsService
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.networking.APIClient
import com.dalroza.zenora.core.networking.APIEnvironment
import com.dalroza.zenora.core.networking.APIRequestHeaderProvider
import com.dalroza.zenora.core.networking.APIStreamingClient
import com.dalroza.zenora.core.networking.APITokenRefreshCoordinator
import com.dalroza.zenora.core.networking.APITokenRefresher
import com.dalroza.zenora.core.networking.APITokenStore
import com.dalroza.zenora.core.networking.APITransport
import com.dalroza.zenora.core.networking.AndroidMainExecutor
import com.dalroza.zenora.core.networking.URLConnectionAPITransport
import com.dalroza.zenora.core.security.AndroidKeystoreTokenStore
import com.dalroza.zenora.core.user.UserAPI
import com.dalroza.zenora.core.user.UserBirthLocation
import com.dalroza.zenora.core.user.UserBirthTime
import com.dalroza.zenora.core.user.UserBirthday
import com.dalroza.zenora.core.user.UserProfile
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor

/**
 * The constructor is private, so instances come only from create, which supplies the matching
 * token store, APIs and clients.
 */
class AuthSessionManager private constructor(
    private val tokenStore: APITokenStore,
    private val authAPI: AuthAPI,
    private val userAPI: UserAPI,
    private val authenticatedAPIClient: APIClient,
    private val authenticatedStreamingClient: APIStreamingClient,
    private val callbackExecutor: Executor,
) {

    /**
     * Unknown is the starting value and Restoring lasts while a restore is in flight. SignedOut
     * follows clearing, logout or account deletion, and Failed follows a failed restore.
     */
    enum class State {
        Unknown,
        SignedOut,
        Restoring,
        SignedIn,
        Failed,
    }

    /**
     * Guards storedState, storedUser and restoreGeneration together. The listener set is a
     * concurrent collection and is not guarded by this lock.
     */
    private val lock = Any()
    /**
     * Copy-on-write lets updateState iterate while listeners are added or removed. Because it is a
     * set, registering the same lambda instance twice keeps only one entry.
     */
    private val listeners = CopyOnWriteArraySet<(State) -> Unit>()
    private var storedState: State = State.Unknown
    private var storedUser: UserProfile? = null
    /**
     * Incremented by each restore start, failRestore, clearSession and
     * failRestoringSessionIfNeeded. Restore callbacks compare against it to tell whether they are
     * still current.
     */
    private var restoreGeneration = 0L

    val state: State
        get() = synchronized(lock) { storedState }

    val currentUser: UserProfile?
        get() = synchronized(lock) { storedUser }

    /**
     * True only when both hold: the state is SignedIn and a user is stored.
     */
    val isAuthenticated: Boolean
        get() = state == State.SignedIn && currentUser != null

    /**
     * Both factory methods return the single instances built in create, not new clients on each
     * call.
     */
    fun makeAuthenticatedAPIClient(): APIClient = authenticatedAPIClient

    fun makeAuthenticatedStreamingClient(): APIStreamingClient = authenticatedStreamingClient

    /**
     * The new listener gets one call straight away, posted to the executor. Because state is read
     * when that call runs, it may see a later value than at registration. Cancelling only removes
     * the listener from the set.
     */
    fun addStateListener(listener: (State) -> Unit): APICancellable {
        listeners += listener
        callbackExecutor.execute { listener(state) }
        return APICancellable { listeners -= listener }
    }

    fun sendCode(
        email: String,
        completion: (Result<Unit>) -> Unit,
    ): APICancellable {
        // The email is trimmed and the analytics event is logged before completion on either
        // outcome. Session state is left unchanged.
        return authAPI.sendCode(email.trim()) { result ->
            if (result.isSuccess) {
                AnalyticsService.log(
                    AnalyticsService.Event.EmailCodeRequested,
                    mapOf(AnalyticsService.Parameter.Method to AnalyticsService.Value.Text("email_otp")),
                )
            } else {
                AnalyticsService.log(
                    AnalyticsService.Event.AuthFailed,
                    mapOf(
                        AnalyticsService.Parameter.Method to AnalyticsService.Value.Text("email_otp"),
                        AnalyticsService.Parameter.ErrorStage to AnalyticsService.Value.Text("request_code"),
                    ),
                )
            }
            completion(result)
        }
    }

    fun login(
        email: String,
        code: String,
        completion: (Result<UserProfile>) -> Unit,
    ): APICancellable {
        // Tokens are saved before updateState, so listeners told of SignedIn find them already
        // stored. A failed login leaves the current state and tokens as they were.
        return authAPI.login(email.trim(), code.trim()) { result ->
            result
                .onSuccess { auth ->
                    tokenStore.setTokens(auth.accessToken, auth.refreshToken)
                    updateState(State.SignedIn, auth.userInfo)
                    AnalyticsService.log(
                        AnalyticsService.Event.EmailCodeVerified,
                        mapOf(AnalyticsService.Parameter.Method to AnalyticsService.Value.Text("email_otp")),
                    )
                    AnalyticsService.log(
                        AnalyticsService.Event.Login,
                        mapOf(
                            AnalyticsService.Parameter.Method to AnalyticsService.Value.Text("email_otp"),
                            AnalyticsService.Parameter.EntryPoint to AnalyticsService.Value.Text("sign_in"),
                        ),
                    )
                    completion(Result.success(auth.userInfo))
                }
                .onFailure { error ->
                    AnalyticsService.log(
                        AnalyticsService.Event.EmailCodeVerificationFailed,
                        mapOf(
                            AnalyticsService.Parameter.Method to AnalyticsService.Value.Text("email_otp"),
                            AnalyticsService.Parameter.ErrorStage to AnalyticsService.Value.Text("verification"),
                        ),
                    )
                    AnalyticsService.log(
                        AnalyticsService.Event.AuthFailed,
                        mapOf(
                            AnalyticsService.Parameter.Method to AnalyticsService.Value.Text("email_otp"),
                            AnalyticsService.Parameter.ErrorStage to AnalyticsService.Value.Text("login"),
                        ),
                    )
                    completion(Result.failure(error))
                }
        }
    }

    fun restoreSessionIfPossible(
        completion: (Result<UserProfile?>) -> Unit,
    ): APICancellable? {
        // A blank token counts as missing. The session is cleared to SignedOut, completion runs
        // synchronously with null, and null is returned because no request was started.
        val refreshToken = tokenStore.getRefreshToken()?.takeIf { it.isNotBlank() }
        if (refreshToken == null) {
            clearSession(State.SignedOut)
            completion(Result.success(null))
            return null
        }

        // Each restore attempt gets its own generation so stale callbacks can be ignored.
        val generation = synchronized(lock) {
            restoreGeneration += 1
            restoreGeneration
        }
        // Setting Restoring is required because isCurrentRestore accepts callbacks only in that
        // state. The current user is kept while restoring.
        updateState(State.Restoring, currentUser)

        // Stale callbacks return without calling completion. For example, restore A gets
        // generation 1; if clearSession runs meanwhile the counter becomes 2, and A's callback
        // sees 1 != 2 and stops.
        return authAPI.refreshToken(refreshToken) { refreshResult ->
            if (!isCurrentRestore(generation)) return@refreshToken
            refreshResult
                .onSuccess { refresh ->
                    tokenStore.updateAccessToken(refresh.accessToken)
                    userAPI.currentUser { userResult ->
                        if (!isCurrentRestore(generation)) return@currentUser
                        userResult
                            .onSuccess { profile ->
                                updateState(State.SignedIn, profile)
                                completion(Result.success(profile))
                            }
                            .onFailure { error ->
                                failRestore(generation)
                                completion(Result.failure(error))
                            }
                    }
                }
                .onFailure { error ->
                    failRestore(generation)
                    completion(Result.failure(error))
                }
        }
    }

    fun logoutCurrentDevice(
        completion: (Result<Unit>) -> Unit,
    ): APICancellable {
        // The local session is cleared whatever the server result, and only then is that result
        // passed on.
        return authAPI.logout { result ->
            clearSession(State.SignedOut)
            completion(result)
        }
    }

    fun updateCurrentUser(
        nickname: String? = null,
        birthday: UserBirthday? = null,
        birthTime: UserBirthTime? = null,
        gender: Int? = null,
        birthLocation: UserBirthLocation? = null,
        completion: (Result<UserProfile>) -> Unit,
    ): APICancellable {
        return userAPI.updateInfo(
            nickname = nickname,
            birthday = birthday,
            birthTime = birthTime,
            gender = gender,
            birthLocation = birthLocation,
        ) { result ->
            result.onSuccess { profile -> updateState(State.SignedIn, profile) }
            completion(result)
        }
    }

    fun uploadCurrentUserAvatar(
        jpegData: ByteArray,
        completion: (Result<UserProfile>) -> Unit,
    ): APICancellable {
        // After a successful upload the profile is fetched again, so completion gets the refreshed
        // profile or that fetch's error. The returned cancellable covers only the upload request.
        return userAPI.uploadAvatar(jpegData) { result ->
            result
                .onSuccess {
                    refreshCurrentUser(completion)
                }
                .onFailure { error -> completion(Result.failure(error)) }
        }
    }

    fun deleteCurrentAccount(completion: (Result<Unit>) -> Unit): APICancellable {
        // The session is cleared only when deletion succeeds; on failure tokens and state stay as
        // they were.
        return userAPI.deleteAccount { result ->
            if (result.isSuccess) {
                clearSession(State.SignedOut)
            }
            completion(result)
        }
    }

    /**
     * On success the fetched profile replaces the stored user and the state is set to SignedIn.
     */
    fun refreshCurrentUser(completion: (Result<UserProfile>) -> Unit): APICancellable {
        return userAPI.currentUser { result ->
            result.onSuccess { profile -> updateState(State.SignedIn, profile) }
            completion(result)
        }
    }

    /**
     * This public no-argument form is the one the token refresh failure handler in create calls.
     */
    fun clearSession() {
        clearSession(State.SignedOut)
    }

    /**
     * Acts only in Unknown or Restoring. For example, while Restoring at generation 3 it moves the
     * counter to 4, so callbacks from the generation-3 restore are ignored, and then it clears the
     * session to Failed.
     */
    fun failRestoringSessionIfNeeded() {
        val shouldFail = synchronized(lock) {
            if (storedState != State.Unknown && storedState != State.Restoring) {
                return@synchronized false
            }

            restoreGeneration += 1
            true
        }

        if (shouldFail) {
            clearSession(State.Failed)
        }
    }

    /**
     * If a clear or a newer restore already moved the generation, the session is left alone.
     * Otherwise the counter is bumped under the lock, and clearSession bumps it again.
     */
    private fun failRestore(generation: Long) {
        synchronized(lock) {
            if (generation != restoreGeneration) return
            restoreGeneration += 1
        }
        clearSession(State.Failed)
    }

    /**
     * Both checks are needed. Login sets SignedIn without changing the generation, so only the
     * state check stops an older restore from overwriting it.
     */
    private fun isCurrentRestore(generation: Long): Boolean = synchronized(lock) {
        generation == restoreGeneration && storedState == State.Restoring
    }

    /**
     * The generation is bumped first, so callbacks from any restore in flight stop. Tokens are
     * then cleared and state is set outside the lock.
     */
    private fun clearSession(targetState: State) {
        synchronized(lock) {
            restoreGeneration += 1
        }
        tokenStore.clearTokens()
        updateState(targetState, null)
    }

    /**
     * Listeners are called outside the lock. Each gets the state passed to this call rather than a
     * later read, so successive updates arrive as separate values.
     */
    private fun updateState(
        state: State,
        user: UserProfile?,
    ) {
        synchronized(lock) {
            storedState = state
            storedUser = user
        }

        listeners.forEach { listener -> callbackExecutor.execute { listener(state) } }
    }

    companion object {
        fun create(
            context: Context,
            environment: APIEnvironment = APIEnvironment.current,
            transport: APITransport = URLConnectionAPITransport(),
            callbackExecutor: Executor = AndroidMainExecutor,
        ): AuthSessionManager {
            // One token store is shared by the header provider, both API clients, the refresher
            // and the manager, so all of them see the same tokens.
            val tokenStore = AndroidKeystoreTokenStore(context, environment)
            val headerProvider = APIRequestHeaderProvider(context = context, tokenStore = tokenStore)

            // This client has no refresher, so refresh requests sent through it are not themselves
            // subject to token refresh handling.
            val unauthenticatedAPIClient = APIClient(
                environment = environment,
                transport = transport,
                tokenStore = tokenStore,
                headerProvider = headerProvider,
                callbackExecutor = callbackExecutor,
            )
            val unauthenticatedAuthAPI = AuthAPI(unauthenticatedAPIClient)
            val tokenRefresher = AuthTokenRefresher(unauthenticatedAuthAPI, tokenStore)

            // The failure handler needs the manager, and the manager needs this client. The lambda
            // reads the reference only when it runs, which is after the assignment below.
            lateinit var managerReference: AuthSessionManager
            val authenticatedAPIClient = APIClient(
                environment = environment,
                transport = transport,
                tokenStore = tokenStore,
                headerProvider = headerProvider,
                tokenRefresher = tokenRefresher,
                refreshCoordinator = APITokenRefreshCoordinator(),
                tokenRefreshFailureHandler = { managerReference.clearSession() },
                callbackExecutor = callbackExecutor,
            )
            // The manager's AuthAPI uses the refreshing client, so sendCode, login, logout and the
            // restore refresh call all go through it.
            val authenticatedAuthAPI = AuthAPI(authenticatedAPIClient)
            val userAPI = UserAPI(authenticatedAPIClient)
            // The streaming client shares the header provider but is given no transport, token
            // store or refresher here.
            val streamingClient = APIStreamingClient(
                environment = environment,
                headerProvider = headerProvider,
                callbackExecutor = callbackExecutor,
            )

            managerReference = AuthSessionManager(
                tokenStore = tokenStore,
                authAPI = authenticatedAuthAPI,
                userAPI = userAPI,
                authenticatedAPIClient = authenticatedAPIClient,
                authenticatedStreamingClient = streamingClient,
                callbackExecutor = callbackExecutor,
            )
            return managerReference
        }
    }
}
