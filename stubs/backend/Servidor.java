// Stand-in for the backend server that WebService.EndpointsGoogle talks to: an HTTP server on this machine that
// keeps its data in memory, seeded from backend/datos.json, and answers each method from it.
package backend;

import com.google.gson.JsonObject;
import com.norvovan.sgs.sistecom.WebService.EndpointsGoogle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Servidor {

    private final HttpServer http;

    private Servidor(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on 127.0.0.1 and the given port (0: a free one), with the seed data. */
    public static Servidor iniciar(int puerto) throws IOException {
        Servidor servidor = new Servidor(HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0));
        servidor.reiniciar();
        servidor.http.createContext("/", servidor::atender);
        servidor.http.start();
        return servidor;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Drops every change and loads the seed data again. */
    public synchronized void reiniciar() {
        // TODO load backend/datos.json
    }

    public void detener() {
        http.stop(0);
    }

    /** The path names the method; the JSON body holds its named parameters. */
    private void atender(HttpExchange intercambio) throws IOException {
        String metodo = intercambio.getRequestURI().getPath().substring(1);
        int codigo = 200;
        String respuesta;
        try (InputStream entrada = intercambio.getRequestBody()) {
            JsonObject parametros = EndpointsGoogle.GSON.fromJson(
                    new String(entrada.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            Method m = Servidor.class.getDeclaredMethod(metodo, JsonObject.class);
            synchronized (this) {
                respuesta = EndpointsGoogle.GSON.toJson(m.invoke(this, parametros));
            }
        } catch (NoSuchMethodException e) {
            codigo = 404;
            respuesta = "metodo desconocido: " + metodo;
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException e) {
            codigo = 500;
            respuesta = String.valueOf(e instanceof InvocationTargetException ? e.getCause() : e);
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }

    /** Runs the server alone: the port is the first argument (8080 by default). */
    public static void main(String[] args) throws IOException {
        Servidor servidor = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor en " + servidor.getUrl());
    }
}
