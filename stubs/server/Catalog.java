/*
 * Part of the stand-in server: the video catalog (live JSON, VOD JSON, app config and the watch-token
 * call) from content.json, with the thumbnails and streams its entries name. Also serves the files
 * the other content sections (rooms, stickers) name.
 */
package server;

import static server.StandInServer.reply;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.StandInServer.Request;

public class Catalog {

	private final StandInServer server;
	private final JSONObject config, movies;

	private Catalog(StandInServer server, JSONObject catalog) throws JSONException {
		this.server = server;
		config = catalog.getJSONObject("config");
		movies = catalog.getJSONObject("movies");
	}

	static void register(StandInServer server) throws IOException, JSONException {
		JSONObject catalog = content(server, "catalog");
		Catalog instance = new Catalog(server, catalog);
		JSONObject vod = catalog.getJSONObject("vod");
		JSONObject home = vod.getJSONObject("HOME");
		for (String list : new String[] { "FEATURED", "NEW" })
			home.put(list, instance.movies(home.getJSONArray(list)));
		for (String list : new String[] { "CATEGORIES", "CHANNELS" }) {
			JSONArray entries = vod.getJSONObject("BROWSE").getJSONArray(list);
			for (int i = 0; i < entries.length(); i++)
				entries.getJSONObject(i).put("MOVIES", instance.movies(entries.getJSONObject(i).getJSONArray("MOVIES")));
		}
		for (Iterator<String> ids = instance.movies.keys(); ids.hasNext();) {
			String id = ids.next();
			if (instance.movies.getJSONObject(id).getString("PREVIEWABLE").equals("Y"))
				server.files.put(preview(id), tone());
		}
		String live = catalog.getJSONObject("live").toString();
		String vodText = vod.toString();
		String config = instance.config.toString();
		server.routes.put("/backend_api/catalog/DIBOXMOB2012_LIVE_NEW.json", request -> live);
		server.routes.put("/backend_api/catalog/DIBOXMOB2012.json", request -> vodText);
		server.routes.put("/appsetup/app_conf_SMILE.json", request -> config);
		server.routes.put("/backend_api/api/watch_token_api_new.php", instance::watchToken);
	}

	/** The movies of a list of movie ids. */
	private JSONArray movies(JSONArray ids) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++)
			list.put(movies.getJSONObject(ids.getString(i)));
		return list;
	}

	private static String preview(String movieId) {
		return "/streams/preview/" + movieId + ".wav";
	}

	/** The preview URL of a movie for a known app code; refused otherwise and for a movie without a preview. */
	private Object watchToken(Request request) throws JSONException {
		JSONObject movie = movies.optJSONObject(request.get("media_id"));
		if (!config.getString("APP_CODE").equals(request.get("source_code")))
			return reply(false, "unknown application code");
		if (movie == null || !movie.getString("DISPLAY_ID").equals(request.get("display_id")))
			return reply(false, "unknown movie");
		if (!"Y".equals(request.get("prev_flag")) || !"Y".equals(movie.getString("PREVIEWABLE")))
			return reply(false, "no preview for this movie");
		return reply(true, "preview of " + movie.getString("MOVIE_NAME")).put("URL", server.url(preview(movie.getString("MOVIE_ID"))));
	}

	/**
	 * A section of content.json with every "/images/NAME.png" (a solid-colour PNG of images.NAME) and
	 * "/streams/NAME.wav" (a short tone) it names kept in the server's files and turned into its URL.
	 */
	static <T> T content(StandInServer server, String section) throws IOException, JSONException {
		JSONObject content = StandInServer.load("content.json");
		@SuppressWarnings("unchecked")
		T part = (T) serve(server, content.getJSONObject("images"), content.get(section));
		return part;
	}

	private static Object serve(StandInServer server, JSONObject images, Object value) throws IOException, JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				object.put(key, serve(server, images, object.get(key)));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++)
				array.put(i, serve(server, images, array.get(i)));
		} else if (value instanceof String && ((String) value).matches("/images/.+\\.png")) {
			String path = (String) value;
			server.files.put(path, png(images.getString(path.substring(8, path.length() - 4))));
			return server.url(path);
		} else if (value instanceof String && ((String) value).matches("/streams/.+\\.wav")) {
			server.files.put((String) value, tone());
			return server.url((String) value);
		}
		return value;
	}

	/** A small PNG of one colour, given as RRGGBB. */
	private static byte[] png(String colour) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[64 * 64];
		Arrays.fill(pixels, Integer.parseInt(colour, 16));
		image.setRGB(0, 0, 64, 64, pixels, 0, 64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** One second of a 440 Hz tone as a WAV file. */
	private static byte[] tone() throws IOException {
		byte[] pcm = new byte[16000];
		for (int i = 0; i < pcm.length / 2; i++) {
			short sample = (short) (Math.sin(2 * Math.PI * 440 * i / 8000) * 8000);
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
				AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}
}
