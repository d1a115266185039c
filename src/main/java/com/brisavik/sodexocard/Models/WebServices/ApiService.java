/*
 * Declares the HTTP API of the card service as a Retrofit interface, so the client code never
 * builds URLs or request bodies by hand. Each method maps to one relative path under the base URL
 * that the Retrofit instance is given. The calls cover login and account changes, card and proxy
 * actions, stores, promotions and campaigns, transactions, messages and registration. Each call
 * returns an RxJava 1 Observable of a typed response, so an Observable call adapter and a
 * converter for these response types must be registered when Retrofit is built. Most calls end
 * with a signature value. A few do not: faq_form, user_transactions_pdf, resend_proxy_email,
 * check_hash and check_proxy_token.
 */
package com.brisavik.sodexocard.Models.WebServices;

import com.brisavik.sodexocard.Models.WebServices.Responses.AccountChangeEmailResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.AccountChangePasswordResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.AccountChangePhoneResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.AllStoresResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.BuyPromotionResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CampaignInfoResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CardActionResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CardInformationResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ChangeEmailResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ChangePasswordResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CheckCNPResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CheckHashResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CheckProxyResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CheckProxyTokenResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CheckTokenResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ConfirmEmailResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ConfirmProxyResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ContactFAQResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ContactFormResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.CustomEmailResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.DownloadTransactionsPDFResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.EmailTransactionsResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.FAQFormResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ForgotResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.GetBackgroundsResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.GetVirtualCardsResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.InfoCountResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.LocalStoresResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.LoginResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.LogoutResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.MessageActionResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PageContentResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PinResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ProcessRegisterResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PromotionFeedbackResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PromotionInfoResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PromotionsResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PullNotificationsResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ResendActivationEmailResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.ResendProxyEmailResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.SendLocationFeedbackResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.StoreCategoriesResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.StoresLocationsResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.SubmitStoreResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserCampaignsResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserExpireResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserInfoResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserMessagesResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserProxiesResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserTransactionsResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    //login
    @FormUrlEncoded
    @POST("login")
    Observable<LoginResponse> login(@Field("app_version") String appVersion, @Field("deviceToken") String deviceToken,
                                    @Field("email") String email, @Field("lang") String language, @Field("os") String os,
                                    @Field("password") String password, @Field("signature") String signature);

    //logout
    @GET("logout")
    Observable<LogoutResponse> logout(@Query("hash") String hash, @Query("signature") String signature);

    //forgot_password
    @GET("forgot_password")
    Observable<ForgotResponse> forgot_password(@Query("email") String email, @Query("lang") String lang,
                                               @Query("signature") String signature);

    //account_chage_email
    @GET("account_change_email")
    Observable<AccountChangeEmailResponse> account_chage_email(@Query("hash") String hash, @Query("lang") String lang,
                                                               @Query("new_email") String new_email, @Query("signature") String signature);

    //account_change_password
    @FormUrlEncoded
    @POST("account_change_password")
    Observable<AccountChangePasswordResponse> account_change_password(@Field("hash") String hash, @Field("new_password") String new_password,
                                                                      @Field("old_password") String old_password, @Field("signature") String signature);

    //account_change_phone
    @GET("account_change_phone")
    Observable<AccountChangePhoneResponse> account_change_phone(@Query("hash") String hash, @Query("lang") String lang,
                                                                @Query("phone") String phone, @Query("signature") String signature);

    //account_change_phone_verified
    @GET("account_change_phone_verified")
    Observable<AccountChangePhoneResponse> account_change_phone_verified(@Query("hash") String hash, @Query("lang") String lang,
                                                                         @Query("phone") String phone, @Query("signature") String signature);

    //info_count
    @GET("info_count")
    Observable<InfoCountResponse> info_count(@Query("signature") String signature);

    //forgot_password_token
    @FormUrlEncoded
    @POST("forgot_password_token")
    Observable<CheckTokenResponse> forgot_password_token(@Field("token") String token, @Field("signature") String signature);

    //change_password
    @FormUrlEncoded
    @POST("change_password")
    Observable<ChangePasswordResponse> change_password(@Field("password") String password, @Field("token") String token, @Field("signature") String signature);

    //campaign_info
    @GET("campaign_info")
    Observable<CampaignInfoResponse> campaign_info(@Query("c_id") String c_id, @Query("resolution") String resolution,
                                                   @Query("signature") String signature);

    //promotion_info
    @GET("promotion_info")
    Observable<PromotionInfoResponse> promotion_info(@Query("hash") String hash, @Query("p_id") String p_id,
                                                     @Query("resolution") String resolution, @Query("signature") String signature);

    //card_info
    @GET("card_info")
    Observable<CardInformationResponse> card_info(@Query("hash") String hash, @Query("proxy") String proxy, @Query("signature") String signature);

    //app_version
    @GET("app_version")
    Observable<BaseResponse> checkAppVersion(@Query("platform") String platform, @Query("signature") String signature);

    //page content
    @GET("page_content")
    Observable<PageContentResponse> page_content(@Query("lang") String lang, @Query("page") String page,
                                                 @Query("signature") String signature);

    //get_stores
    @GET("get_stores")
    Observable<AllStoresResponse> get_stores(@Query("card_type") String card_type, @Query("category") String category,
                                             @Query("location") String location, @Query("signature") String signature);

    //stores_locations
    @GET("stores_locations")
    Observable<StoresLocationsResponse> stores_locations(@Query("category") String category, @Query("signature") String signature);

    //stores_categories
    @GET("stores_categories")
    Observable<StoreCategoriesResponse> stores_categories(@Query("card_type") String card_type, @Query("lang") String lang,
                                                          @Query("location") String location, @Query("signature") String signature);

    //submit_store
    @GET("submit_store")
    Observable<SubmitStoreResponse> submit_store(@Query("city") String city, @Query("county") String county,
                                                 @Query("lat") double lat, @Query("lng") double lng, @Query("name") String name,
                                                 @Query("street") String street, @Query("street_nr") String street_nr,
                                                 @Query("signature") String signature);

    //user_location
    @GET("user_location")
    Observable<BaseResponse> sendLocation(@Query("hash") String hash, @Query("lat") double lat, @Query("lng") double lng,
                                          @Query("signature") String signature);

    //faq_form
    @GET("faq_form")
    Observable<FAQFormResponse> faq_form(@Query("email") String email, @Query("name") String name,
                                         @Query("proxy") String proxy, @Query("question") String question);

    //promotion_like
    @GET("promotion_like")
    Observable<PullNotificationsResponse> sendPromotionLike(@Query("app_version") String app_version, @Query("hash") String hash,
                                                            @Query("lang") String lang, @Query("platform") String platform,
                                                            @Query("promotion_id") String promotion_id,
                                                            @Query("signature") String signature);

    //subscribeNewsletter
    @GET("subscribe_newsletter")
    Observable<BaseResponse> subscribeNewsletter(@Query("hash") String hash, @Query("lang") String lang, @Query("value") String value,
                                                 @Query("signature") String signature);

    //send_custom_email
    @GET("send_custom_email")
    Observable<CustomEmailResponse> send_custom_email(@Query("hash") String hash, @Query("lang") String lang,
                                                      @Query("message") String message, @Query("subject") String subject,
                                                      @Query("signature") String signature);

    //pull_notifications
    @GET("pull_notifications")
    Observable<PullNotificationsResponse> getPullNotifications(@Query("app_version") String app_version, @Query("lang") String lang,
                                                               @Query("platform") String platform, @Query("signature") String signature);

    //rating
    @GET("rating")
    Observable<BaseResponse> sendRating(@Query("app_version") String app_version, @Query("hash") String hash, @Query("lang") String lang,
                                        @Query("message") String message, @Query("platform") String platform,
                                        @Query("rating") int rating, @Query("signature") String signature);

    //sendVirtualCard
    @FormUrlEncoded
    @POST("add_virtual_card")
    Observable<BaseResponse> sendVirtualCard(@Field("card_image") String card_image, @Field("card_name") String card_name,
                                             @Field("card_number") String card_number, @Field("hash") String hash,
                                             @Field("other_info") String other_info, @Field("signature") String signature);

    //edit_virtual_card
    @FormUrlEncoded
    @POST("edit_virtual_card")
    Observable<BaseResponse> editVirtualCard(@Field("card_id") String card_id, @Field("card_image") String card_image,
                                             @Field("card_name") String card_name, @Field("card_number") String card_number,
                                             @Field("hash") String hash, @Field("other_info") String other_info,
                                             @Field("signature") String signature);

    //deleteVirtualCard
    @GET("delete_virtual_card")
    Observable<GetVirtualCardsResponse> deleteVirtualCard(@Query("card_id") String card_id, @Query("hash") String hash,
                                                          @Query("signature") String signature);

    //get_local_stores
    @GET("get_local_stores")
    Observable<LocalStoresResponse> get_local_stores(@Query("card_type") String card_type, @Query("latitude") double latitude,
                                                     @Query("longitude") double longitude, @Query("signature") String signature);

    //store_feedback
    @GET("store_feedback")
    Observable<SendLocationFeedbackResponse> store_feedback(@Query("comment") String comment, @Query("name") String name,
                                                            @Query("s_id") int s_id, @Query("signature") String signature);

    //promotion_feedback
    @GET("promotion_feedback")
    Observable<PromotionFeedbackResponse> promotion_feedback(@Query("comment") String comment, @Query("hash") String hash,
                                                             @Query("name") String name, @Query("p_id") String p_id,
                                                             @Query("signature") String signature);

    //getBackground
    @GET("backgrounds")
    Observable<GetBackgroundsResponse> getBackground(@Query("signature") String signature);

    //profile
    //change_email
    @FormUrlEncoded
    @POST("change_email")
    Observable<ChangeEmailResponse> change_email(@Field("cnp") String cnp, @Field("email") String email,
                                                 @Field("lang") String lang, @Field("signature") String signature);

    //user_info
    @GET("user_info")
    Observable<UserInfoResponse> user_info(@Query("hash") String hash, @Query("signature") String signature);

    //user_messages
    @GET("user_messages")
    Observable<UserMessagesResponse> user_messages(@Query("hash") String hash, @Query("signature") String signature);

    //show_expiring_date
    @GET("show_expiring_date")
    Observable<UserExpireResponse> show_expiring_date(@Query("hash") String hash, @Query("signature") String signature);

    //user_proxies
    @GET("user_proxies")
    Observable<UserProxiesResponse> user_proxies(@Query("hash") String hash, @Query("lang") String lang,
                                                 @Query("signature") String signature);

    //promotions
    @GET("promotions")
    Observable<PromotionsResponse> promotions(@Query("category") String category, @Query("county") String county,
                                              @Query("hash") String hash, @Query("locality") String locality,
                                              @Query("resolution") String resolution, @Query("signature") String signature);

    //promotions of a campaign
    @GET("promotions")
    Observable<PromotionsResponse> promotions(@Query("c_id") String c_id, @Query("category") String category,
                                              @Query("county") String county, @Query("hash") String hash,
                                              @Query("locality") String locality, @Query("resolution") String resolution,
                                              @Query("signature") String signature);

    //getVirtualCards
    @GET("user_virtual_cards")
    Observable<GetVirtualCardsResponse> getVirtualCards(@Query("hash") String hash,
                                                        @Query("signature") String signature);

    //Transaction screen
    //user_transactions
    @GET("user_transactions")
    Observable<UserTransactionsResponse> user_transactions(@Query("begin") String begin, @Query("end") String end,
                                                           @Query("hash") String hash, @Query("proxy") String proxy,
                                                           @Query("signature") String signature);

    //user_transactions_pdf
    @GET("user_transactions_pdf")
    Observable<DownloadTransactionsPDFResponse> user_transactions_pdf(@Query("data") String data, @Query("hash") String hash,
                                                                      @Query("proxy") String proxy);

    //email_transactions
    @GET("email_transactions")
    Observable<EmailTransactionsResponse> email_transactions(@Query("begin") String begin, @Query("end") String end,
                                                             @Query("hash") String hash, @Query("lang") String lang,
                                                             @Query("proxy") String proxy, @Query("signature") String signature);

    //Settings Screen
    //request_delete_account
    @GET("request_delete_account")
    Observable<BaseResponse> requestDeletAccount(@Query("hash") String hash, @Query("lang") String lang, @Query("signature") String signature);

    //user_campaigns
    @GET("user_campaigns")
    Observable<UserCampaignsResponse> user_campaigns(@Query("hash") String hash, @Query("resolution") String resolution,
                                                     @Query("signature") String signature);

    //sendCodeSms
    @GET("sendCodeSms")
    Observable<BaseResponse> sendCodeSMS(@Query("hash") String hash, @Query("lang") String lang,
                                         @Query("phone") String phone, @Query("signature") String signature);

    //confirmCodeSms
    @GET("confirmCodeSms")
    Observable<BaseResponse> confirmCodeSMS(@Query("code") String code, @Query("hash") String hash,
                                            @Query("lang") String lang, @Query("phone") String phone, @Query("signature") String signature);

    //register
    //process_register
    @FormUrlEncoded
    @POST("process_register")
    Observable<ProcessRegisterResponse> process_register(@Field("cnp") String cnp, @Field("email") String email,
                                                         @Field("empty_terms") String empty_terms, @Field("first_name") String first_name,
                                                         @Field("lang") String lang, @Field("last_name") String last_name,
                                                         @Field("nl") String nl, @Field("password") String password,
                                                         @Field("phone") String phone, @Field("proxy") String proxy,
                                                         @Field("signature") String signature);

    //resend_activation_email
    @GET("resend_activation_email")
    Observable<ResendActivationEmailResponse> resend_activation_email(@Query("email") String email, @Query("lang") String lang,
                                                                      @Query("signature") String signature);

    //confirm_email
    @GET("confirm_email")
    Observable<ConfirmEmailResponse> confirm_email(@Query("lang") String lang, @Query("token") String token,
                                                   @Query("signature") String signature);

    //resend_proxy_email
    @GET("resend_proxy_email")
    Observable<ResendProxyEmailResponse> resend_proxy_email(@Query("email") String email);

    //confirm_proxy
    @GET("confirm_proxy")
    Observable<ConfirmProxyResponse> confirm_proxy(@Query("email") String email, @Query("proxy") String proxy,
                                                   @Query("signature") String signature);

    //check_hash
    @GET("check_hash")
    Observable<CheckHashResponse> check_hash(@Query("hash") String hash);

    //check_proxy
    @FormUrlEncoded
    @POST("check_proxy")
    Observable<CheckProxyResponse> check_proxy(@Field("cnp") String cnp, @Field("proxy") String proxy,
                                               @Field("signature") String signature);

    //check_cnp
    @FormUrlEncoded
    @POST("check_cnp")
    Observable<CheckCNPResponse> check_cnp(@Field("cnp") String cnp, @Field("signature") String signature);

    //check_proxy_token
    @GET("check_proxy_token")
    Observable<CheckProxyTokenResponse> check_proxy_token(@Query("token") String token);


    //Cards detail screen
    //card_action
    @GET("card_action")
    Observable<CardActionResponse> card_action(@Query("action") String action, @Query("hash") String hash,
                                               @Query("lang") String lang, @Query("proxy") String proxy,
                                               @Query("signature") String signature);

    //changePin
    @FormUrlEncoded
    @POST("changePin")
    Observable<PinResponse> changePin(@Field("cardType") String cardType, @Field("cvv") String cvv,
                                      @Field("hash") String hash, @Field("lang") String lang,
                                      @Field("platform") String platform, @Field("proxy") String proxy,
                                      @Field("signature") String signature);


    //Frequentl Asked Questions
    //page_content_faq
    @GET("page_content_faq")
    Observable<ContactFAQResponse> page_content_faq(@Query("lang") String lang, @Query("signature") String signature);


    //Messages screen
    //message_action
    @GET("message_action")
    Observable<MessageActionResponse> message_action(@Query("action") int action, @Query("hash") String hash,
                                                     @Query("m_id") String m_id, @Query("signature") String signature);


    //Campaigns detail
    //buy_promotion
    @GET("buy_promotion")
    Observable<BuyPromotionResponse> buy_promotion(@Query("hash") String hash, @Query("p_id") String p_id,
                                                   @Query("signature") String signature);


    //Contact screen
    //contact
    @FormUrlEncoded
    @POST("contact")
    Observable<ContactFormResponse> contact(@Field("email") String email, @Field("image") String image, @Field("message") String message,
                                            @Field("name") String name, @Field("phone") String phone, @Field("proxy") String proxy,
                                            @Field("subject") String subject, @Field("signature") String signature);

    //page_content_card
    @GET("page_content_card")
    Observable<PageContentResponse> page_content_card(@Query("lang") String lang, @Query("signature") String signature);


    //Request a proxy
    //activateProxy
    @GET("activateProxy")
    Observable<BaseResponse> activateProxy(@Query("hash") String hash, @Query("proxy") String proxy,
                                           @Query("signature") String signature);

    //hideProxy
    @GET("hideProxy")
    Observable<BaseResponse> hideProxy(@Query("hash") String hash, @Query("proxy") String proxy,
                                       @Query("signature") String signature);
}
