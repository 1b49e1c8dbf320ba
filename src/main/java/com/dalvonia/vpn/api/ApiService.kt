/*
 * Declares the backend endpoints that Retrofit builds into ApiClient.service. Every call is a
 * suspend function returning a raw Response, so callers check isSuccessful and the body status
 * themselves, as MainActivity.startConnection does. Only getPublicSettings is a GET with no body;
 * every other call POSTs a JSON body, and most of those bodies carry the user id.
 */
package com.dalvonia.vpn.api

import com.dalvonia.vpn.api.models.AuthResponse
import com.dalvonia.vpn.api.models.GoogleAuthRequest
import com.dalvonia.vpn.api.models.LeaderboardResponse
import com.dalvonia.vpn.api.models.MessageResponse
import com.dalvonia.vpn.api.models.NewsDetailRequest
import com.dalvonia.vpn.api.models.NewsDetailResponse
import com.dalvonia.vpn.api.models.NewsListRequest
import com.dalvonia.vpn.api.models.NewsListResponse
import com.dalvonia.vpn.api.models.ProfileRequest
import com.dalvonia.vpn.api.models.ProfileResponse
import com.dalvonia.vpn.api.models.RegisterRequest
import com.dalvonia.vpn.api.models.ServerListRequest
import com.dalvonia.vpn.api.models.ServerListResponse
import com.dalvonia.vpn.api.models.SettingsResponse
import com.dalvonia.vpn.api.models.SubmitReferralRequest
import com.dalvonia.vpn.api.models.TransactionHistoryResponse
import com.dalvonia.vpn.api.models.VpnConfigRequest
import com.dalvonia.vpn.api.models.VpnConfigResponse
import com.dalvonia.vpn.api.models.WalletAddressResponse
import com.dalvonia.vpn.api.models.WithdrawRequest
import com.dalvonia.vpn.api.models.WithdrawResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The backend's calls. Each answers with its own status inside the body besides the HTTP code.
 */
interface ApiService {
    /**
     * Needs no user id in the request.
     */
    @GET("settings/public")
    suspend fun getPublicSettings(): Response<SettingsResponse>

    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<AuthResponse>

    @POST("auth/google")
    suspend fun googleAuth(@Body request: GoogleAuthRequest): Response<AuthResponse>

    /**
     * ProfileRequest holds only the user id and is reused by getLeaderboard, getDepositAddress and
     * getWalletHistory.
     */
    @POST("user/profile")
    suspend fun getProfile(@Body request: ProfileRequest): Response<ProfileResponse>

    @POST("referral/submit")
    suspend fun submitReferralCode(@Body request: SubmitReferralRequest): Response<MessageResponse>

    @POST("servers")
    suspend fun getServers(@Body request: ServerListRequest): Response<ServerListResponse>

    /**
     * The answer's config field holds the tunnel settings; MainActivity treats a null config or a
     * non-200 status as a rejection.
     */
    @POST("vpn/config")
    suspend fun getVpnConfig(@Body request: VpnConfigRequest): Response<VpnConfigResponse>

    @POST("leaderboard")
    suspend fun getLeaderboard(@Body request: ProfileRequest): Response<LeaderboardResponse>

    /**
     * Paged: the request carries page and limit, and the answer's Pagination gives the total page
     * count.
     */
    @POST("news/list")
    suspend fun getNewsList(@Body request: NewsListRequest): Response<NewsListResponse>

    @POST("news/detail")
    suspend fun getNewsDetail(@Body request: NewsDetailRequest): Response<NewsDetailResponse>

    @POST("wallet/deposit-address")
    suspend fun getDepositAddress(@Body request: ProfileRequest): Response<WalletAddressResponse>

    @POST("wallet/withdraw")
    suspend fun withdrawRxd(@Body request: WithdrawRequest): Response<WithdrawResponse>

    @POST("wallet/history")
    suspend fun getWalletHistory(@Body request: ProfileRequest): Response<TransactionHistoryResponse>
}
