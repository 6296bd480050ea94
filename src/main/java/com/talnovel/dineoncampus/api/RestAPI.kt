/*
 * Wraps one Retrofit service for the campus dining backend and exposes each endpoint as a method
 * the rest of the app calls. The constructor builds an OkHttp client, a Moshi converter and a
 * Retrofit instance, then creates the service proxy that every method uses. Methods come in two
 * styles: some return a Promise that resolves with the parsed body and rejects on failure or a
 * missing body, and others forward the caller's Retrofit Callback unchanged. Both styles deliver
 * their results on the single shared background thread held in the companion object, never on the
 * Android main thread.
 */
package com.talnovel.dineoncampus.api

import android.content.Context
import android.os.Build
import android.util.Log

import com.talnovel.dineoncampus.models.AccountCreationResponse
import com.talnovel.dineoncampus.models.AccountOrdersResponse
import com.talnovel.dineoncampus.models.AccountRecurringPaymentResponse
import com.talnovel.dineoncampus.models.AccountUpdateResponse
import com.talnovel.dineoncampus.models.AllergenUpdateResponse
import com.talnovel.dineoncampus.models.AppVersionResponse
import com.talnovel.dineoncampus.models.CustomNotificationResponse
import com.talnovel.dineoncampus.models.DeletedRecurringPaymentResponse
import com.talnovel.dineoncampus.models.DeviceLocation
import com.talnovel.dineoncampus.models.EventListResponse
import com.talnovel.dineoncampus.models.FbLoginAuthenticateResponse
import com.talnovel.dineoncampus.models.ItemFilterResponse
import com.talnovel.dineoncampus.models.LocationListResponse
import com.talnovel.dineoncampus.models.LocationLoggingResponse
import com.talnovel.dineoncampus.models.LocationScheduleResponse
import com.talnovel.dineoncampus.models.LoginAuthenticateResponse
import com.talnovel.dineoncampus.models.MenuDefinitionResponse
import com.talnovel.dineoncampus.models.MenuworksMenuResponse
import com.talnovel.dineoncampus.models.NotificationEventResponse
import com.talnovel.dineoncampus.models.NotificationPreferencesResponse
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.OutCustomer
import com.talnovel.dineoncampus.models.OutPlan
import com.talnovel.dineoncampus.models.OutPostIdSet
import com.talnovel.dineoncampus.models.PostCartRequestBody
import com.talnovel.dineoncampus.models.PostCartResponse
import com.talnovel.dineoncampus.models.PostCreateAccountBody
import com.talnovel.dineoncampus.models.PostUpdateAccountBody
import com.talnovel.dineoncampus.models.PostUpdateAccountBodyNoStudentID
import com.talnovel.dineoncampus.models.PostUpdateAllergens
import com.talnovel.dineoncampus.models.PromoCodeRequest
import com.talnovel.dineoncampus.models.PromoCodeResponse
import com.talnovel.dineoncampus.models.ResetPasswordResponse
import com.talnovel.dineoncampus.models.Site
import com.talnovel.dineoncampus.models.SiteDetailResponse
import com.talnovel.dineoncampus.models.SpecialOffersResponse
import com.talnovel.dineoncampus.models.StaffListResponse
import com.talnovel.dineoncampus.models.SubmitFeedbackResponse
import com.talnovel.dineoncampus.models.TokenResponse
import com.talnovel.dineoncampus.util.SingleOrListAdapterFactory
import com.talnovel.dineoncampus.util.storeMenuDefinitions
import com.talnovel.dineoncampus.util.storage.storeAllergenInterval
import com.shopify.promises.Promise
import com.squareup.moshi.Moshi

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * baseUrl goes straight to Retrofit.Builder.baseUrl, which throws IllegalArgumentException unless
 * the URL's path ends in "/", so a bad value fails when the object is constructed, not on the
 * first request.
 */
class RestAPI(baseUrl: String) {

    /**
     * The level starts at NONE, so nothing is logged by default. The field is public and setLevel
     * works on the live instance, so a caller can raise the level, for example to BODY, without
     * rebuilding the client.
     */
    val interceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)

    /**
     * Connect timeout is 25 seconds and read timeout is 15 seconds; the write timeout keeps
     * OkHttp's default. The User-Agent hook is a network interceptor and the logger is an
     * application interceptor, so any logged request headers will not show the custom User-Agent.
     */
    private val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addNetworkInterceptor(object : Interceptor {
                // Sends the OS version and device model as the User-Agent
                override fun intercept(chain: Interceptor.Chain?): okhttp3.Response {
                    // The chain parameter is declared nullable here, and the !! makes the method
                    // throw if it is ever null.
                    val requestBuilder = chain!!.request().newBuilder()
                    val template = "android %s, %s %s"
                    // The three Build values are filled into the template in order. With RELEASE
                    // "12", the header reads "android 12, " followed by the manufacturer, a space
                    // and the model.
                    val userAgent = String.format(template, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL)
                    requestBuilder.header("User-Agent", userAgent)
                    // header() replaces any User-Agent already on the request rather than adding a
                    // second one.
                    return chain.proceed(requestBuilder.build())
                }
            })
            .addInterceptor(interceptor)
            .build()

    /**
     * The service proxy is assigned once in init and shared by every method below, so all calls go
     * through the same client, converter and callback executor.
     */
    private val dineOnCampusService: DineOnCampusService

    init {

        // Moshi checks factories added here before its built-in adapters, so the custom factory
        // gets the first chance to supply an adapter for each response type Retrofit parses.
        val moshi = Moshi.Builder()
                .add(SingleOrListAdapterFactory)
                .build()

        // callbackExecutor replaces Retrofit's default Android main-thread executor. Every
        // onResponse and onFailure, including those in the callers' own Callbacks, therefore runs
        // on one background thread, one at a time. Code that touches views must switch to the main
        // thread itself.
        val mobileServiceRestAdapter = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .callbackExecutor(callbackExecutor)
                .build()

        dineOnCampusService = mobileServiceRestAdapter.create(DineOnCampusService::class.java)
    }

    /**
     * The promise resolves only when a parsed body with a non-null site comes back. Retrofit's
     * body() is null for non-2xx statuses, so an HTTP error and a response with no site both end
     * in the same rejection.
     */
    fun getSiteDetail(context: Context, site_id: String): Promise<Site, Throwable> {
        return Promise {
            dineOnCampusService.getMobileSiteDetail(site_id).enqueue(object : Callback<SiteDetailResponse> {
                override fun onResponse(call: Call<SiteDetailResponse>, response: Response<SiteDetailResponse>) {

                    Log.d("RESPONSE ", "BODY " + response.body())

                    if (response.body()?.site != null) {
                        // The allergen interval is stored before resolve, so code that runs once
                        // the promise resolves can already read it. This step runs on the callback
                        // executor thread.
                        storeAllergenInterval(context, response.body()!!.allergen_notification_interval)
                        resolve(response.body()!!.site!!)
                    } else {
                        // The rejection carries only the text "null", so the HTTP status and any
                        // error body are not passed on to the caller.
                        reject(Exception("null"))
                    }
                }

                override fun onFailure(call: Call<SiteDetailResponse>, t: Throwable) {
                    Log.d("SITE DETAIL ", "ERROR " + t.localizedMessage)
                    reject(t)
                }
            })
        }
    }

    /**
     * Returns nothing, and the caller cannot tell when or whether this finishes. It only caches
     * menu definitions through storeMenuDefinitions as a side effect.
     */
    fun getMenuLabels(context: Context, site_id: String) {
        dineOnCampusService.getMenuDefinitions(site_id).enqueue(object : Callback<MenuDefinitionResponse> {
            // Failures are ignored on purpose. After a network error, whatever definitions were
            // stored before stay in place.
            override fun onFailure(call: Call<MenuDefinitionResponse>, t: Throwable) {
            }

            override fun onResponse(call: Call<MenuDefinitionResponse>, response: Response<MenuDefinitionResponse>) {
                // A null body, such as after a non-2xx status, or a null menu_definitions field
                // leaves the stored definitions unchanged.
                response.body()?.let {
                    if (it.menu_definitions != null) {
                        storeMenuDefinitions(context, it.menu_definitions!!)
                    }
                }
            }
        })
    }

    /**
     * The platform argument is the fixed literal "android", passed third, between site_id and
     * version.
     */
    fun postToken(token: String, site_id: String, version: String, app_version: String, callback: Callback<TokenResponse>) {
        dineOnCampusService.saveToken(token, site_id, "android", version, app_version).enqueue(callback)
    }

    /**
     * The same pattern is used by getLocations, getCustomNotification, postNotificationEvent,
     * getOrderform, getLatestAppVersion and the two preference updates. Any non-null body resolves
     * the promise, a null body rejects with Exception("null"), and a transport failure rejects
     * with the original Throwable.
     */
    fun getItemFilters(site_id: String): Promise<ItemFilterResponse, Throwable> {
        return Promise {
            dineOnCampusService.getItemFilters(site_id).enqueue(object : Callback<ItemFilterResponse> {
                override fun onResponse(call: Call<ItemFilterResponse>, response: Response<ItemFilterResponse>) {
                    if (response.body() != null) {
                        resolve(response.body()!!)
                    } else {
                        reject(Exception("null"))
                    }
                }

                override fun onFailure(call: Call<ItemFilterResponse>, t: Throwable) {
                    reject(t)
                }
            })
        }
    }

    fun getLocations(site_id: String): Promise<LocationListResponse, Throwable> {
        return Promise {
            dineOnCampusService.getLocations(site_id).enqueue(object : Callback<LocationListResponse> {
                override fun onResponse(call: Call<LocationListResponse>, response: Response<LocationListResponse>) {
                    if (response.body() != null) {
                        resolve(response.body()!!)
                    } else {
                        reject(Exception("null"))
                    }
                }

                override fun onFailure(call: Call<LocationListResponse>, t: Throwable) {
                    reject(t)
                }
            })
        }
    }

    /**
     * Callback-style methods like this one pass the caller's Callback to enqueue unchanged. That
     * Callback receives non-2xx responses in onResponse and must check response.isSuccessful() or
     * body() for null itself.
     */
    fun getSchedules(site_id: String, date: String, location_id: String, callback: Callback<LocationScheduleResponse>) {
        dineOnCampusService.getSchedules(site_id, date, location_id).enqueue(callback)
    }

    fun getCustomNotification(site_id: String): Promise<CustomNotificationResponse, Throwable> {
        return Promise {
            dineOnCampusService.getCustomNotifications(site_id).enqueue(object : Callback<CustomNotificationResponse> {
                override fun onResponse(call: Call<CustomNotificationResponse>, response: Response<CustomNotificationResponse>) {
                    if (response.body() != null) {
                        resolve(response.body()!!)
                    } else {
                        reject(Exception("null"))
                    }
                }

                override fun onFailure(call: Call<CustomNotificationResponse>, t: Throwable) {
                    reject(t)
                }
            })
        }
    }

    /**
     * Unlike postToken, the platform is a parameter here, not fixed to "android". The twelve
     * arguments are passed to the service positionally, so their order must match the service
     * method.
     */
    fun postNotificationEvent(site_id: String,
                              notification_id: String,
                              token: String,
                              type: String,
                              message: String,
                              platform: String,
                              lat: Double,
                              lon: Double,
                              app_version: String,
                              os_version: String,
                              event: String,
                              customer_id: String): Promise<NotificationEventResponse, Throwable> {

        return Promise {
            dineOnCampusService.postNotificationEvent(site_id, notification_id, token, type, message, platform, lat, lon, app_version, os_version, event, customer_id)
                    .enqueue(object : Callback<NotificationEventResponse> {
                        override fun onResponse(call: Call<NotificationEventResponse>, response: Response<NotificationEventResponse>) {
                            if (response.body() != null) {
                                resolve(response.body()!!)
                            } else {
                                reject(Exception("null"))
                            }
                        }

                        override fun onFailure(call: Call<NotificationEventResponse>, t: Throwable) {
                            reject(t)
                        }
                    })
        }
    }

    fun getSpecials(site_id: String, callback: Callback<SpecialOffersResponse>) {
        dineOnCampusService.getSpecials(site_id).enqueue(callback)
    }

    fun getEvents(site_id: String, callback: Callback<EventListResponse>) {
        dineOnCampusService.getEvents(site_id).enqueue(callback)
    }

    /**
     * period sits second and isoDate fourth in this call.
     */
    fun getMenuworksMenu(location_id: String, period: String, platform: String, isoDate: String, callback: Callback<MenuworksMenuResponse>) {
        dineOnCampusService.getMenuworksMenu(location_id, period, platform, isoDate).enqueue(callback)
    }

    /**
     * Uses the same service method and response type as getMenuworksMenu, passing site_id,
     * location_id, isoDate and platform in that order.
     */
    fun getConceptMenu(site_id: String, location_id: String, isoDate: String, platform: String, callback: Callback<MenuworksMenuResponse>) {
        dineOnCampusService.getMenuworksMenu(site_id, location_id, isoDate, platform).enqueue(callback)
    }

    fun getStaff(site_id: String, callback: Callback<StaffListResponse>) {
        dineOnCampusService.getStaff(site_id).enqueue(callback)
    }

    /**
     * Logs the parsed body on success and the failure message on error under the "ORDER FORM "
     * tag. Otherwise it resolves and rejects like the other promise methods.
     */
    fun getOrderform(site_id: String): Promise<OrderFormResponse, Throwable> {
        return Promise {
            dineOnCampusService.getOrderForm(site_id).enqueue(object : Callback<OrderFormResponse> {
                override fun onResponse(call: Call<OrderFormResponse>, response: Response<OrderFormResponse>) {
                    Log.d("ORDER FORM ", "RESPONSE " + response.body())
                    if (response.body() != null) {
                        resolve(response.body()!!)
                    } else {
                        reject(Exception("null"))
                    }
                }

                override fun onFailure(call: Call<OrderFormResponse>, t: Throwable) {
                    Log.d("ORDER FORM ", "RESPONSE ERROR " + t.localizedMessage)
                    reject(t)
                }
            })
        }
    }

    /**
     * As in postToken, the platform is fixed to "android". The result comes back through the
     * caller's Callback on the shared background thread.
     */
    fun authenticateUser(email: String, password: String, token: String,
                         callback: Callback<LoginAuthenticateResponse>) {
        dineOnCampusService.authenticateUser(email, password, token, "android").enqueue(callback)
    }

    fun authenticateFbUser(id: String, email: String, first_name: String, last_name: String, token: String,
                           callback: Callback<FbLoginAuthenticateResponse>) {
        dineOnCampusService.authenticateFbUser(id, email, first_name, last_name, token, "android").enqueue(callback)
    }

    /**
     * The result type matches authenticateUser, so the same Callback handling can parse both a
     * login and a user fetch by id.
     */
    fun getUserDocument(id: String, callback: Callback<LoginAuthenticateResponse>) {
        dineOnCampusService.getUserInfo(id).enqueue(callback)
    }

    fun requestPasswordReset(email: String, callback: Callback<ResetPasswordResponse>) {
        dineOnCampusService.requestPasswordReset(email).enqueue(callback)
    }

    /**
     * The account bodies passed here and in the two update methods are serialized by the Moshi
     * converter built in init.
     */
    fun createAccount(newAccount: PostCreateAccountBody, callback: Callback<AccountCreationResponse>) {
        dineOnCampusService.createAccount(newAccount).enqueue(callback)
    }

    fun updateAccount(updatedAccount: PostUpdateAccountBody, callback: Callback<AccountUpdateResponse>) {
        dineOnCampusService.updateAccount(updatedAccount).enqueue(callback)
    }

    /**
     * Uses its own body type and service call instead of a nullable field on
     * PostUpdateAccountBody. Callers pick this method or updateAccount depending on whether a
     * student ID is sent.
     */
    fun updateAccountNoStudentID(updatedAccount: PostUpdateAccountBodyNoStudentID, callback: Callback<AccountUpdateResponse>) {
        dineOnCampusService.updateAccountNoStudentID(updatedAccount).enqueue(callback)
    }

    fun updateAllergens(postBody: PostUpdateAllergens, callback: Callback<AllergenUpdateResponse>) {
        dineOnCampusService.updateAllergens(postBody).enqueue(callback)
    }

    fun updateNotificationPreferences(customerId: String, notifyByEmail: Boolean, notifyByText: Boolean, notifyByApp: Boolean,
                                      callback: Callback<NotificationPreferencesResponse>) {
        dineOnCampusService.updateNotificationPreferences(customerId, notifyByEmail, notifyByText, notifyByApp).enqueue(callback)
    }

    fun getOrders(customerId: String, siteId: String, callback: Callback<AccountOrdersResponse>) {
        dineOnCampusService.getOrders(customerId, siteId).enqueue(callback)
    }

    fun getRecurringPayments(customerId: String, callback: Callback<AccountRecurringPaymentResponse>) {
        dineOnCampusService.getRecurringPayments(customerId).enqueue(callback)
    }

    fun deleteRecurringPayment(customerId: String, recurringPaymentId: String, callback: Callback<DeletedRecurringPaymentResponse>) {
        dineOnCampusService.deleteRecurringPayment(customerId, recurringPaymentId).enqueue(callback)
    }

    /**
     * The raw ResponseBody is handed to the callback unparsed. The callback must read or close it,
     * or the connection is not released. The card number and expiry travel in the request's form
     * body, not in its URL.
     */
    fun checkForInstallments(siteId: String, amount: String, cardNumber: String, expiry: String, callback: Callback<ResponseBody>) {
        dineOnCampusService.checkForInstallments(siteId, amount, cardNumber, expiry).enqueue(callback)
    }

    fun postCart(cart: List<OutPlan>, customer: OutCustomer, postIdSet: OutPostIdSet, userPaymentType: String?,
                 planId: String?, planIdRef: String?, tacVer: String?, numInstallments: String?, totalPlanCost: String?,
                 orderId: String?, callback: Callback<PostCartResponse>) {

        // The body is built on the caller's thread before anything is enqueued. An exception
        // thrown by PostCartRequestBody.create reaches the caller directly, not the callback's
        // onFailure.
        val body = PostCartRequestBody.create(cart, customer, postIdSet, userPaymentType, planId, planIdRef, tacVer, numInstallments, totalPlanCost, orderId)

        dineOnCampusService.postCart(body).enqueue(callback)
    }

    /**
     * The request object is built on the caller's thread, as in postCart, so only network and
     * parsing results go to the callback.
     */
    fun validatePromoCode(code: String, siteId: String, callback: Callback<PromoCodeResponse>) {
        val request = PromoCodeRequest.create(code, siteId)

        dineOnCampusService.validatePromoCode(request).enqueue(callback)
    }

    fun logDeviceLocation(body: DeviceLocation, callback: Callback<LocationLoggingResponse>) {
        dineOnCampusService.logDeviceLocation(body).enqueue(callback)
    }

    /**
     * Every field arrives as an already-built RequestBody. birthday and photo are the only
     * nullable arguments, so they are the only ones a caller may leave out.
     */
    fun submitFeedback(siteId: RequestBody,
                       firstName: RequestBody,
                       lastName: RequestBody,
                       emailAddress: RequestBody,
                       location: RequestBody,
                       customerType: RequestBody,
                       customerResidence: RequestBody,
                       birthday: RequestBody?,
                       beContacted: RequestBody,
                       receiveOffers: RequestBody,
                       comments: RequestBody,
                       photo: MultipartBody.Part?,
                       callback: Callback<SubmitFeedbackResponse>) {

        // The arguments are forwarded positionally, so their order here must match the service
        // method's declaration.
        dineOnCampusService.submitFeedback(siteId, firstName, lastName, emailAddress, location, customerType,
                customerResidence, birthday, beContacted, receiveOffers, comments, photo).enqueue(callback)
    }

    /**
     * Takes no site id and uses the shared promise pattern, so a caller can check for a newer app
     * version before any site is chosen.
     */
    fun getLatestAppVersion(): Promise<AppVersionResponse, Throwable> {
        return Promise {
            dineOnCampusService.getAppVersion().enqueue(object : Callback<AppVersionResponse> {
                override fun onResponse(call: Call<AppVersionResponse>, response: Response<AppVersionResponse>) {
                    if (response.body() != null) {
                        resolve(response.body()!!)
                    } else {
                        reject(Exception("null"))
                    }
                }

                override fun onFailure(call: Call<AppVersionResponse>, t: Throwable) {
                    reject(t)
                }
            })
        }
    }

    /**
     * Resolves with the same response type that authenticateUser returns. A null body, including
     * any non-2xx reply, rejects with Exception("null").
     */
    fun updateFoodInsecurityNotifPref(siteId: String, customerId: String, foodInsecurity: Boolean): Promise<LoginAuthenticateResponse, Throwable> {
        return Promise {
            dineOnCampusService.updateFoodInsecurityNotifPref(siteId, customerId, foodInsecurity).enqueue(object : Callback<LoginAuthenticateResponse> {
                override fun onResponse(call: Call<LoginAuthenticateResponse>, response: Response<LoginAuthenticateResponse>) {
                    if (response.body() != null) {
                        resolve(response.body()!!)
                    } else {
                        reject(Exception("null"))
                    }
                }

                override fun onFailure(call: Call<LoginAuthenticateResponse>, t: Throwable) {
                    reject(t)
                }
            })
        }
    }

    /**
     * Mirrors updateFoodInsecurityNotifPref, with the allergen-alerts flag in place of the
     * food-insecurity flag, and uses the same resolve and reject rules.
     */
    fun updateAllergenNotifPref(siteId: String, customerId: String, allergenAlerts: Boolean): Promise<LoginAuthenticateResponse, Throwable> {
        return Promise {
            dineOnCampusService.updateAllergenNotifPref(siteId, customerId, allergenAlerts).enqueue(object : Callback<LoginAuthenticateResponse> {
                override fun onResponse(call: Call<LoginAuthenticateResponse>, response: Response<LoginAuthenticateResponse>) {
                    if (response.body() != null) {
                        resolve(response.body()!!)
                    } else {
                        reject(Exception("null"))
                    }
                }

                override fun onFailure(call: Call<LoginAuthenticateResponse>, t: Throwable) {
                    reject(t)
                }
            })
        }
    }

    /**
     * The companion is initialized when the class first loads, before any instance's init block
     * runs, so callbackExecutor is ready when Retrofit is built. Because it is shared, callbacks
     * from every RestAPI instance wait in the same single-thread queue.
     */
    private companion object {
        // One background thread shared by every client instance.
        val callbackExecutor = Executors.newSingleThreadExecutor()
    }
}
