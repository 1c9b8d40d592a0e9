/*
 * Sends name/value pairs as a form-encoded POST body and parses the whole reply as one JSON
 * object. The body is built before the connection opens. Then come the timeouts, the write, the
 * status check and a full read of the reply before it is decoded as UTF-8. The finally block
 * always disconnects, on success or on any exception.
 */
package lanrelix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Conexión con el servidor de partidos
 *
 */
public class ConexionServer {

	/**
	 * Envía los parámetros por POST a la url y devuelve la respuesta como objeto JSON. Un fallo de
	 * conexión, una respuesta distinta de 200 o un texto que no es JSON lanzan una excepción.
	 */
	public JSONObject makeHttpRequest(String url, List<NameValuePair> params) throws Exception {
		StringBuilder parametros = new StringBuilder();
		for (NameValuePair par : params) {
			// The separator goes only between pairs, so [a=1, b=2] gives "a=1&b=2" and an empty
			// list sends an empty body; a null name or value makes URLEncoder throw
			// NullPointerException.
			if (parametros.length() > 0) parametros.append('&');
			parametros.append(URLEncoder.encode(par.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(par.getValue(), "UTF-8"));
		}

		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		// Config gives seconds and HttpURLConnection takes milliseconds, so a value of 10 becomes
		// 10000.
		conexion.setConnectTimeout(Config.TIMEOUT_CONEXION_SEGUNDOS * 1000);
		conexion.setReadTimeout(Config.TIMEOUT_CONEXION_SEGUNDOS * 1000);
		conexion.setRequestMethod("POST");
		conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conexion.setDoOutput(true);
		try {
			OutputStream salida = conexion.getOutputStream();
			salida.write(parametros.toString().getBytes("UTF-8"));
			salida.close();

			// Any status other than 200, including other 2xx codes, throws before the body is
			// read.
			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Respuesta del servidor: " + conexion.getResponseCode());
			}
			InputStream entrada = conexion.getInputStream();
			ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// All bytes are gathered before decoding, so a multibyte UTF-8 character split across
			// two 4096-byte reads is not broken.
			for (int leidos; (leidos = entrada.read(buffer)) != -1;) {
				respuesta.write(buffer, 0, leidos);
			}
			entrada.close();
			return new JSONObject(respuesta.toString("UTF-8"));
		} finally {
			conexion.disconnect();
		}
	}
}
