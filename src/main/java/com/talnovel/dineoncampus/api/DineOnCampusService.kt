/*
 * Declares the Retrofit contract for the dining backend's HTTP API. Each method ties one HTTP verb
 * and relative path to a Kotlin function whose parameters become query strings, path segments,
 * form fields, multipart parts or a converted request body. Calling a method only builds a Call,
 * and nothing is sent until the caller executes or enqueues it, once per Call. Responses are
 * converted into model classes, except the installment check, which hands back the raw body. The
 * interface holds no state, and some paths are declared more than once so that one endpoint can be
 * read into different models or sent different bodies.
 */
package com.talnovel.dineoncampus.api

import com.talnovel.dineoncampus.models.AccountCreationResponse
import com.talnovel.dineoncampus.models.AccountOrdersResponse
import com.talnovel.dineoncampus.models.AccountRecurringPaymentResponse
import com.talnovel.dineoncampus.models.AccountUpdateResponse
import com.talnovel.dineoncampus.models.AllergenUpdateResponse
import com.talnovel.dineoncampus.models.AppVersionResponse
import com.talnovel.dineoncampus.models.CreateReservationResponse
import com.talnovel.dineoncampus.models.CustomNotificationResponse
import com.talnovel.dineoncampus.models.CustomerReservationListResponse
import com.talnovel.dineoncampus.models.DeleteReservationResponse
import com.talnovel.dineoncampus.models.DeletedRecurringPaymentResponse
import com.talnovel.dineoncampus.models.DeviceLocation
import com.talnovel.dineoncampus.models.EventListResponse
import com.talnovel.dineoncampus.models.FbLoginAuthenticateResponse
import com.talnovel.dineoncampus.models.ItemFilterResponse
import com.talnovel.dineoncampus.models.LocationListResponse
import com.talnovel.dineoncampus.models.LocationLoggingResponse
import com.talnovel.dineoncampus.models.LocationReservationDateResponse
import com.talnovel.dineoncampus.models.LocationReservationListResponse
import com.talnovel.dineoncampus.models.LocationReservationsGroupedResponse
import com.talnovel.dineoncampus.models.LocationReservationsJustTimeslotsResponse
import com.talnovel.dineoncampus.models.LocationScheduleResponse
import com.talnovel.dineoncampus.models.LoginAuthenticateResponse
import com.talnovel.dineoncampus.models.MenuDefinitionResponse
import com.talnovel.dineoncampus.models.MenuworksMenuResponse
import com.talnovel.dineoncampus.models.NotificationEventResponse
import com.talnovel.dineoncampus.models.NotificationPreferencesResponse
import com.talnovel.dineoncampus.models.OrderFormResponse
import com.talnovel.dineoncampus.models.PostCartRequestBody
import com.talnovel.dineoncampus.models.PostCartResponse
import com.talnovel.dineoncampus.models.PostCreateAccountBody
import com.talnovel.dineoncampus.models.PostUpdateAccountBody
import com.talnovel.dineoncampus.models.PostUpdateAccountBodyNoStudentID
import com.talnovel.dineoncampus.models.PostUpdateAllergens
import com.talnovel.dineoncampus.models.PromoCodeRequest
import com.talnovel.dineoncampus.models.PromoCodeResponse
import com.talnovel.dineoncampus.models.ResetPasswordResponse
import com.talnovel.dineoncampus.models.SiteDetailResponse
import com.talnovel.dineoncampus.models.SiteListResponse
import com.talnovel.dineoncampus.models.SiteResponse
import com.talnovel.dineoncampus.models.SpecialOffersResponse
import com.talnovel.dineoncampus.models.StaffListResponse
import com.talnovel.dineoncampus.models.SubmitFeedbackResponse
import com.talnovel.dineoncampus.models.TokenResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves each one against the base URL of the Retrofit
 * instance that creates this service.
 */
interface DineOnCampusService {

    @GET("sites/mobile_sites")
    fun getMobileSites(): Call<SiteListResponse>

    @GET("sites/mobile_site_detail")
    fun getMobileSiteDetail(
            @Query("site_id") site_id: String
    ): Call<SiteDetailResponse>

    @GET("notifications/mobile_notifications")
    fun getCustomNotifications(
            @Query("site_id") site_id: String
    ): Call<CustomNotificationResponse>

    @GET("locations/mobile_locations")
    fun getLocations(
            @Query("site_id") site_id: String
    ): Call<LocationListResponse>

    /**
     * Both path values are substituted into the URL and percent-encoded by Retrofit, while
     * platform and the ISO-style date travel as query parameters, giving for example
     * location/12/periods/lunch?platform=…&date=….
     */
    @GET("location/{locationId}/periods/{period}")
    fun getMenuworksMenu(
            @Path("locationId") location_id: String,
            @Path("period") period: String,
            @Query("platform") platform: String,
            @Query("date") isoDate: String
    ): Call<MenuworksMenuResponse>

    @GET("orderform/list")
    fun getOrderForm(
            @Query("site_id") site_id: String
    ): Call<OrderFormResponse>

    @FormUrlEncoded
    @POST("customer/authenticate")
    fun authenticateUser(
            @Field("email") email: String,
            @Field("password") password: String,
            @Query("token") token: String,
            @Query("platform") platform: String
    ): Call<LoginAuthenticateResponse>

    /**
     * Unlike authenticateUser, every value here, including the profile names, is sent as a query
     * parameter on a POST with no body.
     */
    @POST("customer/fb_authenticate")
    fun authenticateFbUser(
            @Query("fb_id") id: String,
            @Query("fb_email") email: String,
            @Query("fb_first_name") first_name: String,
            @Query("fb_last_name") last_name: String,
            @Query("token") token: String,
            @Query("platform") platform: String
    ): Call<FbLoginAuthenticateResponse>

    @GET("customer/info")
    fun getUserInfo(
            @Query("customer_id") id: String
    ): Call<LoginAuthenticateResponse>

    @GET("customer/reservations")
    fun getUserReservations(
            @Query("customer_id") customer_id: String
    ): Call<CustomerReservationListResponse>

    @POST("customer/create")
    fun createAccount(@Body createAccountBody: PostCreateAccountBody): Call<AccountCreationResponse>

    /**
     * Shares its path with updateAccountNoStudentID; the two differ only in the body model, so the
     * caller picks the variant by which body type it builds.
     */
    @POST("customer/update_customer")
    fun updateAccount(@Body updateAccountBody: PostUpdateAccountBody): Call<AccountUpdateResponse>

    @POST("customer/update_customer")
    fun updateAccountNoStudentID(@Body updateAccountBody: PostUpdateAccountBodyNoStudentID): Call<AccountUpdateResponse>

    @GET("customer/orders")
    fun getOrders(
            @Query("customer_id") customer_id: String,
            @Query("site_id") site_id: String
    ): Call<AccountOrdersResponse>

    @GET("customer/recurring_payments")
    fun getRecurringPayments(@Query("customer_id") customer_id: String): Call<AccountRecurringPaymentResponse>

    /**
     * A POST whose identifiers travel only in the query string; the request carries no body.
     */
    @POST("customer/delete_recurring_payment")
    fun deleteRecurringPayment(
            @Query("customer_id") customer_id: String,
            @Query("recurring_payment_id") recurring_payment_id: String
    ) : Call<DeletedRecurringPaymentResponse>

    @POST("cart/validate_promo_code_mobile")
    fun validatePromoCode(@Body promoCodeBody: PromoCodeRequest): Call<PromoCodeResponse>

    /**
     * The card number and expiry go in the form-encoded body, and site_id and amount go in the
     * URL. The result is an untyped ResponseBody, so the caller must read and close it and parse
     * it itself.
     */
    @FormUrlEncoded
    @POST("sites/installments")
    fun checkForInstallments(
            @Query("site_id") site_id: String,
            @Query("amount") amount: String,
            @Field("pan") cardNumber: String,
            @Field("exp") expiry: String): Call<ResponseBody>

    @POST("cart/mobile_payment")
    fun postCart(@Body cartRequestBody: PostCartRequestBody): Call<PostCartResponse>

    @POST("customer/request_password_reset")
    fun requestPasswordReset(@Query("email") email: String): Call<ResetPasswordResponse>

    @GET("events/public_list")
    fun getEvents(
            @Query("site_id") site_id: String
    ): Call<EventListResponse>

    @GET("special_offers/public_list")
    fun getSpecials(
            @Query("site_id") site_id: String
    ): Call<SpecialOffersResponse>

    @GET("staff/active_list")
    fun getStaff(
            @Query("site_id") site_id: String
    ): Call<StaffListResponse>

    /**
     * A null date makes Retrofit leave the date parameter out of the URL entirely, rather than
     * sending an empty value.
     */
    @GET("locations/weekly_schedule")
    fun getSchedules(
            @Query("site_id") site_id: String,
            @Query("date") date: String?,
            @Query("location_id") location_id: String
    ): Call<LocationScheduleResponse>

    /**
     * Each Boolean is written with toString, so the query reads notify_by_email=true or false.
     */
    @POST("customer/update_notification_preferences")
    fun updateNotificationPreferences(
            @Query("customer_id") customer_id: String,
            @Query("notify_by_email") notify_by_email: Boolean,
            @Query("notify_by_text") notify_by_text: Boolean,
            @Query("notify_by_app") notify_by_app: Boolean
    ): Call<NotificationPreferencesResponse>

    /**
     * lat and lon are written through Double.toString, so very small or large values can appear in
     * exponent form. A null customer_id drops that parameter from the query, which lets anonymous
     * events use the same call.
     */
    @POST("notifications/notification_event")
    fun postNotificationEvent(
            @Query("site_id") site_id: String,
            @Query("notification_id") notification_id: String,
            @Query("token") token: String,
            @Query("type") type: String,
            @Query("message") message: String,
            @Query("platform") platform: String,
            @Query("lat") lat: Double,
            @Query("lon") lon: Double,
            @Query("app_version") app_version: String,
            @Query("os_version") os_version: String,
            @Query("event") event: String,
            @Query("customer_id") customer_id: String?
    ) : Call<NotificationEventResponse>

    @POST("customer/save_token")
    fun saveToken(
            @Query("token") token: String,
            @Query("site_id") site_id: String,
            @Query("platform") platform: String,
            @Query("version") version: String,
            @Query("app_version") app_version: String
    ): Call<TokenResponse>

    @GET("item_filters")
    fun getItemFilters(@Query("site_id") site_id: String): Call<ItemFilterResponse>

    @GET("platforms/menu_definitions")
    fun getMenuDefinitions(@Query("site_id") site_id: String): Call<MenuDefinitionResponse>

    /**
     * This is the first of three methods on location/reservations. This one sends no date and
     * reads the reply as a plain reservation list.
     */
    @GET("location/reservations")
    fun getLocationReservations(@Query("location_id") location_id: String): Call<LocationReservationListResponse>

    /**
     * Same endpoint as getLocationReservations; the response is read into the grouped model, and a
     * null date is omitted from the query.
     */
    @GET("location/reservations")
    fun getLocationReservationGroups(
        @Query("location_id") location_id: String,
        @Query("date") date: String?
    ): Call<LocationReservationsGroupedResponse>

    /**
     * Same endpoint and parameters as getLocationReservationGroups, but the reply is converted
     * into the timeslot-only model, so the two differ only in which fields the converter maps.
     */
    @GET("location/reservations")
    fun getLocationReservationTimeslots(
        @Query("location_id") location_id: String,
        @Query("date") date: String?
    ): Call<LocationReservationsJustTimeslotsResponse>

    @GET("location/reservation_dates")
    fun getLocationReservationDates(@Query("location_id") location_id: String):
            Call<LocationReservationDateResponse>

    /**
     * Hour and minute are separate strings and friends is an Int written as its decimal text, so a
     * 6:30 booking with two guests sends hour=6&minute=30&friends=2.
     */
    @POST("reservations")
    fun createReservation(
            @Query("customer_id") customer_id: String,
            @Query("location_id") location_id: String,
            @Query("date") date: String,
            @Query("hour") hour: String,
            @Query("minute") minute: String,
            @Query("friends") friends: Int
    ): Call<CreateReservationResponse>

    /**
     * A DELETE with no body; both ids identify the reservation through the query string.
     */
    @DELETE("reservations")
    fun deleteReservation(@Query("customer_id") customer_id: String,
                          @Query("reservation_id") reservation_id: String
    ): Call<DeleteReservationResponse>

    @POST("log/app_location")
    fun logDeviceLocation(
            @Body deviceLocation: DeviceLocation
    ) : Call<LocationLoggingResponse>

    @GET("sites/unit_id_info")
    fun getMobileSite(
            @Query("unit_id") unit_id: String
    ): Call<SiteResponse>

    /**
     * Each named RequestBody becomes one form-data part under the given name. A null birthday or
     * photo is skipped by Retrofit, so that part is simply absent.
     */
    @Multipart
    @POST("feedback/submit")
    fun submitFeedback(
            @Part("site_id") siteId: RequestBody,
            @Part("first_name") firstName: RequestBody,
            @Part("last_name") lastName: RequestBody,
            @Part("email") emailAddress: RequestBody,
            @Part("location") location: RequestBody,
            @Part("customer_type") customerType: RequestBody,
            @Part("customer_residence") customerResidence: RequestBody,
            @Part("birthday") birthday: RequestBody?,
            @Part("contact") beContacted: RequestBody,
            @Part("offers") receiveOffers: RequestBody,
            @Part("comments") comments: RequestBody,
            @Part photo: MultipartBody.Part?
    ) : Call<SubmitFeedbackResponse>

    /**
     * A fixed path with no parameters; the platform name is part of the URL itself.
     */
    @GET("platforms/android")
    fun getAppVersion(): Call<AppVersionResponse>

    /**
     * Returns the same model as getUserInfo, so the caller receives a full customer record after
     * changing the allergen alert flag.
     */
    @POST("customer/allergen_alerts")
    fun updateAllergenNotifPref(
            @Query("customer_id") customerId: String,
            @Query("site_id") siteId: String,
            @Query("allergen_alerts") allergenAlerts: Boolean
    ) : Call<LoginAuthenticateResponse>

    /**
     * Works like updateAllergenNotifPref, with the food_insecurity flag in place of
     * allergen_alerts, and also returns the customer record model.
     */
    @POST("customer/food_insecurity")
    fun updateFoodInsecurityNotifPref(
            @Query("customer_id") customerId: String,
            @Query("site_id") siteId: String,
            @Query("food_insecurity") foodInsecurity: Boolean
    ) : Call<LoginAuthenticateResponse>

    /**
     * Unlike the two flag toggles above, the allergen profile itself is sent as a converted body
     * rather than as query parameters.
     */
    @POST("customer/update_allergen_profile")
    fun updateAllergens(
            @Body postUpdateAllergens: PostUpdateAllergens
    ) : Call<AllergenUpdateResponse>

}
