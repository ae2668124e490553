/*
 * Holds Compose-observable state for daily content, profile, stats, energy profile and benefits,
 * fetched through three APIs that share one authenticated client from the session manager. Callers
 * start loads with refreshAll, the refresh methods or the pull-to-refresh variants. Each load sets
 * its loading, refreshing and failed flags first, then writes results back from its callbacks.
 * Every request handle goes into requests so that refreshAll and dispose can cancel it. A session
 * listener updates userProfile on sign-in until dispose cancels it.
 */
package com.dalroza.zenora.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dalroza.zenora.core.auth.AuthSessionManager
import com.dalroza.zenora.core.benefits.BenefitAPI
import com.dalroza.zenora.core.benefits.MyBenefits
import com.dalroza.zenora.core.networking.APICancellable
import com.dalroza.zenora.core.user.UserProfile
import com.dalroza.zenora.feature.profile.data.EnergyProfile
import com.dalroza.zenora.feature.profile.data.ProfileDataAPI
import com.dalroza.zenora.feature.profile.data.UserStats
import com.dalroza.zenora.feature.today.data.HomeDailyContent
import com.dalroza.zenora.feature.today.data.HomeDailyContentAPI

internal class MainDataState(
    private val sessionManager: AuthSessionManager,
) {
    private val client = sessionManager.makeAuthenticatedAPIClient()
    private val todayAPI = HomeDailyContentAPI(client)
    private val profileAPI = ProfileDataAPI(client)
    private val benefitAPI = BenefitAPI(client)
    /**
     * Handles of every request issued; entries leave the list only in cancelRequests, so it keeps
     * growing across loads until then.
     */
    private val requests = mutableListOf<APICancellable>()
    /**
     * Guards that make a repeated loadToday or loadProfile return at once while its previous load
     * has not yet reported back.
     */
    private var todayRefreshInFlight = false
    private var profileRefreshInFlight = false

    var todayContent by mutableStateOf<HomeDailyContent?>(null)
        private set
    var todayLoading by mutableStateOf(false)
        private set
    var todayFailed by mutableStateOf(false)
        private set
    var todayRefreshing by mutableStateOf(false)
        private set
    var userStats by mutableStateOf<UserStats?>(null)
        private set
    var energyProfile by mutableStateOf<EnergyProfile?>(null)
        private set
    var benefits by mutableStateOf<MyBenefits?>(null)
        private set
    var benefitsLoading by mutableStateOf(false)
        private set
    var benefitsFailed by mutableStateOf(false)
        private set
    var profileLoading by mutableStateOf(false)
        private set
    var profileFailed by mutableStateOf(false)
        private set
    var profileRefreshing by mutableStateOf(false)
        private set
    /**
     * Seeded from the session's current user, then replaced by the sign-in listener or by a
     * successful loadProfile.
     */
    var userProfile by mutableStateOf<UserProfile?>(sessionManager.currentUser)
        private set

    /**
     * Kept so that dispose can cancel the listener.
     */
    private val sessionObservation = sessionManager.addStateListener { state ->
        if (state == AuthSessionManager.State.SignedIn) {
            userProfile = sessionManager.currentUser
        }
    }

    fun refreshAll() {
        // Cancelling first clears both in-flight guards, so the two loads below always start
        // instead of returning early.
        cancelRequests()
        loadToday()
        loadProfile()
    }

    fun refreshToday() = loadToday()

    fun pullToRefreshToday() = loadToday(showsRefreshIndicator = true)

    fun refreshProfile() = loadProfile()

    /**
     * Runs without an in-flight guard, so overlapping calls each apply their own result; the state
     * is updated before completion receives the same result.
     */
    fun refreshBenefits(completion: (Result<MyBenefits>) -> Unit) {
        requests += benefitAPI.myBenefits { result ->
            result.onSuccess { benefits = it }
            benefitsLoading = false
            benefitsFailed = result.isFailure
            completion(result)
        }
    }

    /**
     * Applies benefits obtained elsewhere and clears both benefit flags without issuing a request.
     */
    fun applyBenefitsSnapshot(value: MyBenefits) {
        benefits = value
        benefitsLoading = false
        benefitsFailed = false
    }

    fun pullToRefreshProfile() = loadProfile(showsRefreshIndicator = true)

    /**
     * Stops the sign-in listener and cancels outstanding requests; the state values keep their
     * last contents.
     */
    fun dispose() {
        sessionObservation.cancel()
        cancelRequests()
    }

    private fun loadToday(showsRefreshIndicator: Boolean = false) {
        if (todayRefreshInFlight) return
        todayRefreshInFlight = true
        todayRefreshing = showsRefreshIndicator
        // Full loading shows only while no content exists yet; later loads keep the old content on
        // screen, and a pull-to-refresh sets todayRefreshing instead.
        todayLoading = todayContent == null
        todayFailed = false
        requests += todayAPI.dailyContent { result ->
            todayRefreshInFlight = false
            todayRefreshing = false
            todayLoading = false
            // On failure todayContent keeps its previous value, so a failed refresh still shows
            // the old content with todayFailed set.
            result.onSuccess { todayContent = it }
                .onFailure { todayFailed = true }
        }
    }

    private fun loadProfile(showsRefreshIndicator: Boolean = false) {
        if (profileRefreshInFlight) return
        profileRefreshInFlight = true
        profileRefreshing = showsRefreshIndicator
        // Full loading shows only when none of these three cached values exists; userProfile does
        // not count.
        profileLoading = userStats == null && energyProfile == null && benefits == null
        profileFailed = false
        benefitsLoading = benefits == null
        benefitsFailed = false
        // The profile load completes once all four requests below have reported back.
        var pending = 4
        var failed = false
        // Each callback calls finish once, and failed ORs every outcome. For example, three
        // successes and one failure end with pending at 0 and profileFailed true. The flags reset
        // only on the fourth reply.
        fun finish(requestFailed: Boolean) {
            failed = failed || requestFailed
            pending -= 1
            if (pending == 0) {
                profileRefreshInFlight = false
                profileRefreshing = false
                profileLoading = false
                profileFailed = failed
            }
        }
        requests += sessionManager.refreshCurrentUser { result ->
            result.onSuccess { userProfile = it }
            finish(result.isFailure)
        }
        requests += profileAPI.stats { result ->
            result.onSuccess { userStats = it }
            finish(result.isFailure)
        }
        requests += profileAPI.energyProfile { result ->
            result.onSuccess { energyProfile = it }
            finish(result.isFailure)
        }
        // The benefit flags settle as soon as this reply arrives, whatever the other three
        // requests are doing.
        requests += benefitAPI.myBenefits { result ->
            result.onSuccess { benefits = it }
            benefitsLoading = false
            benefitsFailed = result.isFailure
            finish(result.isFailure)
        }
    }

    /**
     * Resets the guards along with cancelling, so the next load can start without waiting for
     * callbacks from the cancelled requests.
     */
    private fun cancelRequests() {
        requests.forEach(APICancellable::cancel)
        requests.clear()
        todayRefreshInFlight = false
        todayRefreshing = false
        profileRefreshInFlight = false
        profileRefreshing = false
    }
}
