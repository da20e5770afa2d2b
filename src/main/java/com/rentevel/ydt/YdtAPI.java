/*
 * Builds WeaverRequest objects for operations on the "ydt"/"logic" service, one static factory per
 * operation; none of them sends anything. Each factory makes a URI with StringUtility.generateUri
 * from the fixed "ydt" and "logic" parts and an operation path, wraps it together with the
 * caller's WeaverRequestListener, and attaches the arguments as named parameters. A caller passes
 * the result to WeaverService.dispatchRequest, as AbstractBaseActivity.onDestroy does. Parameters
 * include objects such as a Bitmap, a ServerEventListener and a LinkedList of ids, as well as
 * numbers and strings.
 */
package com.rentevel.ydt;

import android.graphics.Bitmap;

import com.rentevel.framework.a.interfaces.WeaverRequestListener;
import com.rentevel.framework.a.model.WeaverRequest;
import com.rentevel.framework.common.StringUtility;
import com.rentevel.ydt.logic.ServerEventListener;

import java.net.URI;
import java.util.LinkedList;

public class YdtAPI {

	/**
	 * The config version goes in as a long under "server_config_version". The handler is given to
	 * the request's constructor, not to the parameters.
	 */
	public static final WeaverRequest getConfig(long server_config_version,
			WeaverRequestListener handler) {
		URI getConfigUri = StringUtility.generateUri("ydt", "logic", "/get_config");
		WeaverRequest request = new WeaverRequest(getConfigUri, handler);
		request.addParameter("server_config_version", server_config_version);
		return request;
	}

	/**
	 * The login type, user id and token are sent as three separate named parameters. No value is
	 * checked here, so a null id or token is passed on unchanged.
	 */
	public static final WeaverRequest userLogin(int log_type, String user_id,
			String token, WeaverRequestListener handler) {
		URI loginUri = StringUtility.generateUri("ydt", "logic", "/user_login");
		WeaverRequest request = new WeaverRequest(loginUri, handler);
		request.addParameter("log_type", log_type);
		request.addParameter("user_id", user_id);
		request.addParameter("token", token);
		return request;
	}

	/**
	 * The portrait is attached as the Bitmap object itself, next to the nickname string.
	 */
	public static final WeaverRequest userUpdateInfo(String nickname,
			Bitmap portrait, WeaverRequestListener handler) {
		URI updateUri = StringUtility.generateUri("ydt", "logic",
				"/update_user_info");
		WeaverRequest request = new WeaverRequest(updateUri, handler);
		request.addParameter("nickname", nickname);
		request.addParameter("portrait", portrait);
		return request;
	}
	
	/**
	 * The two coordinates are added latitude first, although the method takes longitude first.
	 * Both are doubles, so swapping them at a call site still compiles and sends each value under
	 * the other's name.
	 */
	public static final WeaverRequest gameList(double longitude, double latitude,
			WeaverRequestListener handler) {
		URI gameListUri = StringUtility.generateUri("ydt", "logic", "/get_game_list");
		WeaverRequest request = new WeaverRequest(gameListUri, handler);
		request.addParameter("latitude", latitude);
		request.addParameter("longitude", longitude);
		return request;
	}

	/**
	 * The listener goes under the same "server_listener" key that addServerEventListener and
	 * removeServerEventListener use.
	 */
	public static final WeaverRequest tcpStart(ServerEventListener listener,
			WeaverRequestListener handler) {
		URI tcpStartUri = StringUtility.generateUri("ydt", "logic", "/tcp_start");
		WeaverRequest request = new WeaverRequest(tcpStartUri, handler);
		request.addParameter("server_listener", listener);
		return request;
	}

	/**
	 * Carries no parameters; the path alone names the operation.
	 */
	public static final WeaverRequest tcpLogin(WeaverRequestListener handler) {
		URI tcpLoginUri = StringUtility.generateUri("ydt", "logic", "/tcp_login");
		WeaverRequest request = new WeaverRequest(tcpLoginUri, handler);
		return request;
	}

	public static final WeaverRequest tcpCreateGame(double longitude,
			double latitude, WeaverRequestListener handler) {
		URI tcpCreateGameUri = StringUtility.generateUri("ydt", "logic",
				"/tcp_create_game");
		WeaverRequest request = new WeaverRequest(tcpCreateGameUri, handler);
		request.addParameter("longitude", longitude);
		request.addParameter("latitude", latitude);
		return request;
	}

	/**
	 * total_money is an int and merchant_id is a long.
	 */
	public static final WeaverRequest tcpPlayGame(int total_money,
			long merchant_id, WeaverRequestListener handler) {
		URI tcpPlayGameUri = StringUtility
				.generateUri("ydt", "logic", "/tcp_play_game");
		WeaverRequest request = new WeaverRequest(tcpPlayGameUri, handler);
		request.addParameter("total_money", total_money);
		request.addParameter("merchant_id", merchant_id);
		return request;
	}

	public static final WeaverRequest tcpJoinGame(long gameId,
			WeaverRequestListener handler) {
		URI tcpJoinGameUri = StringUtility
				.generateUri("ydt", "logic", "/tcp_join_game");
		WeaverRequest request = new WeaverRequest(tcpJoinGameUri, handler);
		request.addParameter("game_id", gameId);
		return request;
	}

	/**
	 * Carries no parameters, like tcpLogin and tcpQuitGame.
	 */
	public static final WeaverRequest tcpCancelGame(
			WeaverRequestListener handler) {
		URI tcpCancelGameUri = StringUtility.generateUri("ydt", "logic",
				"/tcp_cancel_game");
		WeaverRequest request = new WeaverRequest(tcpCancelGameUri, handler);
		return request;
	}

	public static final WeaverRequest tcpQuitGame(WeaverRequestListener handler) {
		URI tcpQuitGameUri = StringUtility.generateUri("ydt", "logic",
				"/tcp_quit_game");
		WeaverRequest request = new WeaverRequest(tcpQuitGameUri, handler);
		return request;
	}

	/**
	 * The list is attached under "id_list_to_upload" with no checks here, so an empty or null list
	 * reaches addParameter as given.
	 */
	public static final WeaverRequest tcpAddLocalPlayer(LinkedList<Long> idsToUpload,
			WeaverRequestListener handler) {
		URI tcpAddLocalPlayerUri = StringUtility.generateUri("ydt", "logic",
				"/tcp_add_local_player");
		WeaverRequest request = new WeaverRequest(tcpAddLocalPlayerUri, handler);
		request.addParameter("id_list_to_upload", idsToUpload);
		return request;
	}

	public static final WeaverRequest addServerEventListener(ServerEventListener listener,
			WeaverRequestListener handler) {
		URI addListenerUri = StringUtility.generateUri("ydt", "logic",
				"/add_listener");
		WeaverRequest request = new WeaverRequest(addListenerUri, handler);
		request.addParameter("server_listener", listener);
		return request;
	}

	/**
	 * AbstractBaseActivity.onDestroy dispatches this with a null handler, so nothing is told the
	 * result of the removal.
	 */
	public static final WeaverRequest removeServerEventListener(ServerEventListener listener,
			WeaverRequestListener handler) {
		URI removeListenerUri = StringUtility.generateUri("ydt", "logic",
				"/remove_listener");
		WeaverRequest request = new WeaverRequest(removeListenerUri, handler);
		request.addParameter("server_listener", listener);
		return request;
	}
}
