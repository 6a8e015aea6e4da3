/*
 * Declares the app's REST endpoints as a Retrofit interface, so each method only describes an HTTP
 * verb, a path and where its arguments go, and Retrofit generates the calls. Every method returns
 * an RxJava Observable of a Retrofit Response wrapping BaseEntity. Because of that wrapper, a
 * non-2xx status still arrives as an emitted Response that the subscriber must check, while
 * transport or conversion failures arrive as Observable errors. The list endpoints are paged
 * through a page query parameter.
 */
package com.jalvenex.king.network;

import com.jalvenex.king.entity.BaseEntity;
import com.jalvenex.king.entity.HotLine;
import com.jalvenex.king.entity.League;
import com.jalvenex.king.entity.Like;
import com.jalvenex.king.entity.Player;
import com.jalvenex.king.entity.Topic;
import com.jalvenex.king.entity.TopicComment;
import com.jalvenex.king.entity.User;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface KingService {

    /**
     * Each path starts with "/", so Retrofit resolves it against the host root of the base URL and
     * ignores any path segment the base URL carries.
     */
    @GET("/topics")
    Observable<Response<BaseEntity<List<Topic>>>> getTopics(@Query("page") int page);

    @GET("/topic/{topicId}")
    Observable<Response<BaseEntity<Topic>>> getTopicById(@Path("topicId") int topicId);

    @GET("/userTopics/")
    Observable<Response<BaseEntity<List<Topic>>>> getUserTopics(
        @Query("userId") int userId,
        @Query("page") int page
    );

    @GET("/login")
    Observable<Response<BaseEntity<User>>> login(
            @Query("phoneNo") String phoneNo,
            @Query("smsCode") String smsCode);

    @POST("/hotline")
    Observable<Response<BaseEntity<HotLine>>> hotLine(@Body HotLine hotline);

    @GET("/sendSms")
    Observable<Response<BaseEntity<Void>>> getSms(@Query("phoneNo") String phoneNo);

    @PUT("/user/{userId}")
    Observable<Response<BaseEntity<User>>> updateUser(@Path("userId") int userId, @Body User user);

    @POST("/topicComment")
    Observable<Response<BaseEntity<TopicComment>>> addComment(@Body TopicComment topicComment);

    @GET("/topicComments")
    Observable<Response<BaseEntity<List<TopicComment>>>> getComments(
        @Query("topicId") int topicId,
        @Query("page") int page,
        @Query("userId") int userId
    );

    @POST("/topicLike")
    Observable<Response<BaseEntity<Like>>> likeComment(@Body Like like);

    /**
     * Mixes both argument styles: likeId fills the path segment and the Like object goes in the
     * body, so a caller updating a like needs its server id as well as the new state.
     */
    @PUT("/topicLike/{likeId}")
    Observable<Response<BaseEntity<Like>>> updateCommentLikeStatus(@Path("likeId") int likeId, @Body Like like);

    @GET("/leagues")
    Observable<Response<BaseEntity<List<League>>>> getLeagues(@Query("userId") int userId, @Query("page") int page);

    @GET("/leagues/{userId}")
    Observable<Response<BaseEntity<List<League>>>> getUserLeagues(@Path("userId") int userId, @Query("page") int page);

    @GET("/players")
    Observable<Response<BaseEntity<List<Player>>>> getPlayers(@Query("leagueId") int leagueId, @Query("page") int page);

    @POST("/player")
    Observable<Response<BaseEntity<Player>>> registerLeague(@Body Player player);

    @PUT("/player/{playerId}")
    Observable<Response<BaseEntity<Player>>> updatePlayerStatus(@Path("playerId") int playerId, @Body Player player);

    @Multipart
    @PUT("/uploadUserImage/{userId}")
    Observable<Response<BaseEntity<User>>> uploadUserImage(
            @Path("userId") int userId,
            @Part MultipartBody.Part multipartBody);

}
