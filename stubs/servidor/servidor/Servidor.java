// Stand-in for the app's REST server: a small in-memory server for tests and local runs.
package servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Cuentas de prueba de datos.json (la lista se recarga en cada iniciar()):
 *   ana@ejemplo.com / Heroes2024!        miembro (folio 96-0001, vence 2030-12-31); historial, favoritos, búsquedas,
 *                                        ubicaciones y un cupón sin aplicar (PromocionNoAplicada: HEC5R1P7W2)
 *   beto@ejemplo.com / Heroes2024!       miembro (folio 96-0002), sin historial
 *   invitado@ejemplo.com / Invitado2024! invitado: sin folio (UsuarioInvitado true, TarjetaVencida true)
 *   vencido@ejemplo.com / Heroes2024!    folio 96-0003 vencido (2023-06-30): no es miembro, TarjetaVencida true
 *   pendiente@ejemplo.com / Heroes2024!  correo sin validar (correoValidado false); código de activación 482915
 *   temporal@ejemplo.com / Temp1234#     contraseña temporal (isPassTemp true) hasta CambioPassword
 *   sindireccion@ejemplo.com / Heroes2024! invitado sin foto, teléfono ni dirección (ids 0), notificaciones apagadas
 *   facebook@ejemplo.com / 1020304050    cuenta de Facebook (la app manda el id de Facebook como contraseña), invitado
 * Folios libres (GetValidaTarjeta / NuevoUsuario): 96-1001, 96-1002, 96-1003 (cliente 96, vencen 2030-12-31);
 *   50-2001 (cliente 50: la app responde "folio incorrecto"); 3001 (clientes 96 y 50: TarjetaRepetida);
 *   96-0900 (cliente 96, vencido 2023-12-31). Solo un folio vigente del cliente 96 hace miembro.
 * Códigos postales: 06000, 06700, 06140, 03100 (dos asentamientos), 04000, 11560, 01000, 53000, 54000, 44100, 45010.
 * Giros: 2 Restaurantes (28 promociones; La Casa de Toño, establecimiento 1, tiene 21), 3, 4, 5 (su subgiro 53
 *   Papelerías no tiene promociones), 9 (idOnline),
 *   10 (idRefiereYGana), 11 (idMasAdelanto), 12 (idSeguros). Lo que el servidor real enviaría por correo sale en
 *   System.out y en ultimoCorreo(email).
 * Uso: java -cp <gson>:<clases> servidor.Servidor [puerto]   (127.0.0.1, 8080 por omisión)
 */
public class Servidor {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final ZoneId ZONA = ZoneId.of("America/Mexico_City");
    static final SecureRandom AZAR = new SecureRandom();
    static final String DIRECTORIO = System.getProperty("servidor.dir", "stubs/servidor/servidor");

    // Rutas sin token; GetCodigosPaises tampoco lo exige.
    static final Set<String> PUBLICAS = new HashSet<>(Arrays.asList("POST login", "POST api/app/nuevousuario",
            "GET api/app/getvalidatarjeta", "GET api/app/paises", "GET api/app/estados", "GET api/app/municipios",
            "GET api/app/codigospostales", "POST api/app/restablecerpass", "POST api/app/getcodigospaises"));

    interface Manejador {
        JsonElement atender(Peticion p) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Manejador> rutas = new HashMap<>();
    private final Map<String, String> correos = new ConcurrentHashMap<>();
    private final Map<String, List<String>> recibidas = new ConcurrentHashMap<>();
    final Map<String, Integer> accesos = new HashMap<>();
    final Map<String, Integer> refrescos = new HashMap<>();
    final Map<String, byte[]> subidas = new HashMap<>();
    JsonObject datos;

    public static void main(String[] args) throws IOException {
        Servidor servidor = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[servidor] escuchando en " + servidor.url());
    }

    /** Arranca en 127.0.0.1 (puerto 0 = uno libre) con el estado recién leído de datos.json. */
    public static Servidor iniciar(int puerto) throws IOException {
        return new Servidor(puerto);
    }

    private Servidor(int puerto) throws IOException {
        try (Reader lector = new InputStreamReader(abrir("datos.json"), StandardCharsets.UTF_8)) {
            datos = new JsonParser().parse(lector).getAsJsonObject();
        }
        Ofertas ofertas = new Ofertas(this);
        rutas.put("POST login", this::login);
        rutas.put("POST api/app/nuevousuario", this::nuevoUsuario);
        rutas.put("POST api/app/validaemail", this::validaEmail);
        rutas.put("POST api/app/reenviacodigoactivacion", this::reenviaCodigo);
        rutas.put("POST api/app/restablecerpass", this::restablecerPass);
        rutas.put("POST api/app/cambiopassword", this::cambioPassword);
        rutas.put("GET api/app/getvalidatarjeta", this::validaTarjeta);
        rutas.put("POST api/app/getcodigospaises", p -> lista("paises"));
        rutas.put("GET api/app/codigospostales", this::codigosPostales);
        rutas.put("GET api/app/paises", this::paises);
        rutas.put("GET api/app/estados", p -> filtrar("estados", "Pais_id", p.query("Pais_id")));
        rutas.put("GET api/app/municipios", p -> filtrar("municipios", "Estado_id", p.query("Estado_id")));
        rutas.put("GET api/app/genero", p -> lista("generos"));
        rutas.put("POST api/app/getperfil", this::perfil);
        rutas.put("POST api/app/edituser", this::editUser);
        rutas.put("POST api/app/notificaciones", this::notificaciones);
        rutas.put("POST api/app/getubicaciones", this::ubicaciones);
        rutas.put("POST api/app/addubicacion", this::addUbicacion);
        rutas.put("POST api/app/eliminaubicacion", this::eliminaUbicacion);
        rutas.put("GET api/app/busquedausuario", this::busquedas);
        rutas.put("POST api/app/busquedausuario", this::addBusqueda);
        rutas.put("DELETE api/app/busquedausuario", this::eliminaBusqueda);
        rutas.put("GET api/app/busquedaaut", this::busquedaAut);
        ofertas.registrar(rutas);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/", this::atender);
        http.start();
    }

    /** "http://127.0.0.1:PUERTO/" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void detener() {
        http.stop(0);
    }

    /** Lo último que el servidor "envió por correo" a email: el código de activación o la contraseña temporal (null si nada). */
    public String ultimoCorreo(String email) {
        return correos.get(email.trim().toLowerCase());
    }

    /** Los cuerpos que llegaron a "MÉTODO ruta" (ruta en minúsculas, p. ej. "POST api/app/getpromociones"), en orden. */
    public List<String> recibidas(String clave) {
        return recibidas.getOrDefault(clave, new ArrayList<>());
    }

    void enviarCorreo(String email, String asunto, String valor) {
        correos.put(email.trim().toLowerCase(), valor);
        System.out.println("[servidor] " + asunto + " para " + email + ": " + valor);
    }

    private static InputStream abrir(String nombre) throws IOException {
        InputStream recurso = Servidor.class.getResourceAsStream(nombre);
        return recurso != null ? recurso : Files.newInputStream(Paths.get(DIRECTORIO, nombre));
    }

    // HTTP

    private void atender(HttpExchange ex) throws IOException {
        int codigo = 200;
        String tipo = "application/json; charset=utf-8";
        byte[] salida;
        try {
            Peticion p = new Peticion(ex);
            if (p.metodo.equals("GET") && p.ruta.startsWith("img/")) {
                salida = imagen(p.rutaOriginal.substring(4));
                tipo = p.ruta.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                salida = texto(responder(p));
            }
        } catch (Fallo f) {
            codigo = f.codigo;
            salida = texto(error(f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            codigo = 500;
            salida = texto(error("Error interno: " + e));
        }
        System.out.println("[servidor] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + codigo);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, salida.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(salida);
        }
    }

    private JsonElement responder(Peticion p) throws Exception {
        String clave = p.metodo + " " + p.ruta;
        recibidas.computeIfAbsent(clave, k -> new CopyOnWriteArrayList<>()).add(new String(p.cuerpo, StandardCharsets.UTF_8));
        Manejador m = rutas.get(clave);
        if (m == null)
            throw new Fallo(404, "No existe el recurso " + p.metodo + " /" + p.rutaOriginal);
        Integer id = accesos.get(p.token);
        p.usuario = id == null ? null : buscar("usuarios", "Id_UsuarioApp", id);
        if (p.usuario == null && !PUBLICAS.contains(clave))
            throw new Fallo(401, "Authorization has been denied for this request.");
        return m.atender(p);
    }

    /** Las URL relativas "/img/..." de los datos salen absolutas con la dirección de este servidor. */
    private byte[] texto(JsonElement cuerpo) {
        return GSON.toJson(cuerpo).replace("\"/img/", "\"" + url() + "img/").getBytes(StandardCharsets.UTF_8);
    }

    private byte[] imagen(String nombre) throws IOException {
        if (subidas.containsKey(nombre))
            return subidas.get(nombre);
        if (!nombre.matches("[A-Za-z0-9_]+\\.png"))
            throw new Fallo(404, "No existe la imagen " + nombre);
        try (InputStream in = abrir("img/" + nombre)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new Fallo(404, "No existe la imagen " + nombre);
        }
    }

    static JsonObject error(String mensaje) {
        JsonObject o = new JsonObject();
        o.addProperty("Error", mensaje);
        o.addProperty("Err_Mensaje", mensaje);
        o.addProperty("error_description", mensaje);
        return o;
    }

    static class Fallo extends RuntimeException {
        final int codigo;

        Fallo(int codigo, String mensaje) {
            super(mensaje);
            this.codigo = codigo;
        }
    }

    static class Peticion {
        final String metodo, ruta, rutaOriginal, tipo, token;
        final Map<String, String> query;
        final byte[] cuerpo;
        JsonObject usuario;

        Peticion(HttpExchange ex) throws IOException {
            metodo = ex.getRequestMethod().toUpperCase();
            rutaOriginal = ex.getRequestURI().getPath().replaceAll("^/+", "");
            ruta = rutaOriginal.toLowerCase();
            query = pares(ex.getRequestURI().getRawQuery());
            cuerpo = ex.getRequestBody().readAllBytes();
            tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).trim();
            token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        }

        String query(String clave) {
            return query.getOrDefault(clave, "");
        }

        /** Cuerpo JSON (vacío = objeto vacío). */
        JsonObject json() {
            String s = new String(cuerpo, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : new JsonParser().parse(s).getAsJsonObject();
        }

        /** Cuerpo a=b&c=d, aunque llegue etiquetado application/json (los dos Login). */
        Map<String, String> form() {
            return pares(new String(cuerpo, StandardCharsets.UTF_8));
        }

        /** multipart/form-data: partes de texto como String, archivos como byte[]. */
        Map<String, Object> partes() {
            Map<String, Object> partes = new HashMap<>();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(tipo);
            if (!b.find())
                throw new Fallo(400, "Se esperaba multipart/form-data");
            String s = new String(cuerpo, StandardCharsets.ISO_8859_1);
            for (String parte : s.split(Pattern.quote("--" + b.group(1)))) {
                int fin = parte.indexOf("\r\n\r\n");
                if (fin < 0)
                    continue;
                String cabecera = parte.substring(0, fin);
                byte[] valor = parte.substring(fin + 4, Math.max(fin + 4, parte.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                Matcher n = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"").matcher(cabecera);
                if (!n.find())
                    continue;
                partes.put(n.group(1), cabecera.contains("filename=") ? valor : new String(valor, StandardCharsets.UTF_8));
            }
            return partes;
        }

        private static Map<String, String> pares(String s) {
            Map<String, String> m = new HashMap<>();
            if (s == null || s.isEmpty())
                return m;
            for (String par : s.split("&")) {
                int i = par.indexOf('=');
                String k = i < 0 ? par : par.substring(0, i), v = i < 0 ? "" : par.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return m;
        }
    }

    // Estado

    JsonArray lista(String nombre) {
        return datos.getAsJsonArray(nombre);
    }

    JsonObject buscar(String lista, String clave, Object valor) {
        for (JsonElement e : lista(lista)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(clave) && o.get(clave).getAsString().equalsIgnoreCase(String.valueOf(valor)))
                return o;
        }
        return null;
    }

    List<JsonObject> todos(String lista, String clave, Object valor) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : lista(lista)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(clave).getAsString().equals(String.valueOf(valor)))
                r.add(o);
        }
        return r;
    }

    private JsonArray filtrar(String lista, String clave, Object valor) {
        JsonArray r = new JsonArray();
        todos(lista, clave, valor).forEach(r::add);
        return r;
    }

    int nuevoId(String lista, String clave) {
        int max = 0;
        for (JsonElement e : lista(lista))
            max = Math.max(max, e.getAsJsonObject().get(clave).getAsInt());
        return max + 1;
    }

    static String texto(JsonObject o, String clave) {
        return o.has(clave) && !o.get(clave).isJsonNull() ? o.get(clave).getAsString() : "";
    }

    static int entero(JsonObject o, String clave) {
        String s = texto(o, clave).trim();
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    static double decimal(JsonObject o, String clave) {
        String s = texto(o, clave).trim();
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static boolean logico(JsonObject o, String clave) {
        return o.has(clave) && o.get(clave).getAsBoolean();
    }

    static String ahora() {
        return LocalDateTime.now(ZONA).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static LocalDate hoy() {
        return LocalDate.now(ZONA);
    }

    static String aleatorio(String alfabeto, int largo) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < largo; i++)
            sb.append(alfabeto.charAt(AZAR.nextInt(alfabeto.length())));
        return sb.toString();
    }

    JsonObject usuarioPorEmail(String email) {
        return email == null ? null : buscar("usuarios", "Email", email.trim());
    }

    /** Folio de tarjeta del usuario (null si no tiene). */
    JsonObject folioDe(JsonObject u) {
        for (JsonObject f : todos("folios", "Cliente_Id", entero(u, "Cliente_Id")))
            if (texto(f, "Folio").equals(texto(u, "Tarjeta")))
                return f;
        return null;
    }

    static boolean vigente(JsonObject folio) {
        return !LocalDate.parse(texto(folio, "Vence")).isBefore(hoy());
    }

    /** Miembro = tiene un folio de cliente que no ha vencido. */
    boolean miembro(JsonObject u) {
        JsonObject f = folioDe(u);
        return f != null && vigente(f);
    }

    JsonObject nivel(JsonObject u) {
        JsonObject actual = null;
        for (JsonElement e : lista("niveles"))
            if (entero(e.getAsJsonObject(), "Desde") <= entero(u, "Puntaje"))
                actual = e.getAsJsonObject();
        return actual;
    }

    // Cuenta y sesión

    private JsonObject datosUsuario(JsonObject u) {
        JsonObject r = new JsonObject();
        r.addProperty("Id_UsuarioApp", entero(u, "Id_UsuarioApp"));
        r.addProperty("name", texto(u, "Nombre"));
        r.addProperty("ApellidoPaterno", texto(u, "ApellidoPaterno"));
        r.addProperty("ApellidoMaterno", texto(u, "ApellidoMaterno"));
        r.addProperty("Email", texto(u, "Email"));
        r.addProperty("Telefono", texto(u, "Telefono"));
        r.addProperty("FechaNacimiento", texto(u, "FechaNacimiento"));
        r.addProperty("Genero_Id", entero(u, "Genero_Id"));
        r.addProperty("UsuarioInvitado", !miembro(u));
        r.addProperty("codigoReferencia", texto(u, "codigoReferencia"));
        r.addProperty("correoValidado", logico(u, "correoValidado"));
        r.addProperty("isPassTemp", logico(u, "isPassTemp"));
        r.addProperty("NotificacionesPush", logico(u, "NotificacionesPush"));
        return r;
    }

    private JsonElement login(Peticion p) {
        Map<String, String> f = p.form();
        String tipo = f.getOrDefault("grant_type", "");
        JsonObject u;
        if (tipo.equals("refresh_token")) {
            u = usuarioPorEmail(f.get("client_id"));
            Integer id = refrescos.get(f.getOrDefault("refresh_token", ""));
            if (u == null || id == null || id != entero(u, "Id_UsuarioApp"))
                throw new Fallo(400, "La sesión ha caducado, inicia sesión nuevamente.");
        } else if (tipo.equals("password")) {
            u = usuarioPorEmail(f.get("username"));
            if (u == null || !texto(u, "Password").equals(f.get("password")))
                throw new Fallo(400, "El usuario o la contraseña son incorrectos.");
        } else {
            throw new Fallo(400, "grant_type no soportado: " + tipo);
        }
        String acceso = aleatorio("0123456789abcdef", 40), refresco = aleatorio("0123456789abcdef", 40);
        accesos.put(acceso, entero(u, "Id_UsuarioApp"));
        refrescos.put(refresco, entero(u, "Id_UsuarioApp"));
        JsonObject r = datosUsuario(u);
        r.addProperty("access_token", acceso);
        r.addProperty("token_type", "bearer");
        r.addProperty("expires_in", 86399);
        r.addProperty("refresh_token", refresco);
        r.addProperty("fechaUltimoAcceso", texto(u, "fechaUltimoAcceso"));
        u.addProperty("fechaUltimoAcceso", ahora());
        return r;
    }

    /** Folio libre y vigente de ese cliente (null si no hay). */
    private JsonObject folioLibre(String folio, int cliente) {
        for (JsonObject f : todos("folios", "Cliente_Id", cliente))
            if (texto(f, "Folio").equalsIgnoreCase(folio.trim()) && !logico(f, "Usado") && vigente(f))
                return f;
        return null;
    }

    private JsonElement nuevoUsuario(Peticion p) {
        JsonObject b = p.json();
        String email = texto(b, "Email").trim();
        if (email.isEmpty() || texto(b, "Password").isEmpty() || texto(b, "Nombre").trim().isEmpty())
            throw new Fallo(400, "Nombre, correo y contraseña son obligatorios.");
        if (usuarioPorEmail(email) != null)
            throw new Fallo(400, "Ya existe una cuenta con el correo " + email + ".");
        JsonObject folio = null;
        if (!texto(b, "Tarjeta").isEmpty()) {
            folio = entero(b, "Cliente_Id") == 96 ? folioLibre(texto(b, "Tarjeta"), 96) : null;
            if (folio == null)
                throw new Fallo(400, "El folio " + texto(b, "Tarjeta") + " no es válido, ya fue usado o venció.");
        }
        JsonObject u = new JsonObject();
        int id = nuevoId("usuarios", "Id_UsuarioApp");
        u.addProperty("Id_UsuarioApp", id);
        u.addProperty("Email", email);
        u.addProperty("Password", texto(b, "Password"));
        u.addProperty("Nombre", texto(b, "Nombre").trim());
        u.addProperty("ApellidoPaterno", texto(b, "APaterno").trim());
        u.addProperty("ApellidoMaterno", texto(b, "AMaterno").trim());
        for (String k : new String[]{"Telefono", "FechaNacimiento"})
            u.addProperty(k, texto(b, k));
        for (String k : new String[]{"Genero_Id", "CodigoPostal_Id", "Municipio_Id", "Estado_Id", "Pais_Id"})
            u.addProperty(k, entero(b, k));
        for (String k : new String[]{"FiscalNombre", "FiscalRFC", "FiscalCalle", "FiscalNumeroExterior", "FiscalNumeroInterior"})
            u.addProperty(k, "");
        for (String k : new String[]{"FiscalCodigoPostal_Id", "FiscalMunicipio_Id", "FiscalEstado_Id", "FiscalPais_Id", "Puntaje", "CuponesUsados"})
            u.addProperty(k, 0);
        u.addProperty("Ahorro", 0.0);
        u.addProperty("Foto", "/img/foto_default.png");
        u.addProperty("NumInterno", String.format("%05d", id));
        u.addProperty("codigoReferencia", "HE" + aleatorio("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6));
        u.addProperty("correoValidado", false);
        u.addProperty("isPassTemp", false);
        u.addProperty("NotificacionesPush", true);
        u.addProperty("CodigoActivacion", aleatorio("0123456789", 6));
        u.addProperty("fechaUltimoAcceso", ahora());
        u.addProperty("Tarjeta", folio == null ? "" : texto(folio, "Folio"));
        u.addProperty("Cliente_Id", folio == null ? 0 : 96);
        if (folio != null)
            folio.addProperty("Usado", true);
        lista("usuarios").add(u);
        enviarCorreo(email, "código de activación", texto(u, "CodigoActivacion"));
        JsonObject r = new JsonObject();
        r.addProperty("Exito", true);
        r.addProperty("Id_UsuarioApp", id);
        return r;
    }

    private JsonElement validaEmail(Peticion p) {
        JsonObject u = p.usuario;
        boolean correcto = logico(u, "correoValidado")
                || (!texto(u, "CodigoActivacion").isEmpty() && texto(u, "CodigoActivacion").equals(texto(p.json(), "CodigoRegistro").trim()));
        if (correcto) {
            u.addProperty("correoValidado", true);
            u.addProperty("CodigoActivacion", "");
        }
        JsonObject r = new JsonObject();
        r.addProperty("Exito", correcto ? 1 : 0);
        r.addProperty("Err_Mensaje", correcto ? "" : "El código de activación es incorrecto.");
        return r;
    }

    private JsonElement reenviaCodigo(Peticion p) {
        JsonObject u = p.usuario;
        if (logico(u, "correoValidado"))
            return new JsonPrimitive("Tu correo ya está validado.");
        u.addProperty("CodigoActivacion", aleatorio("0123456789", 6));
        enviarCorreo(texto(u, "Email"), "código de activación", texto(u, "CodigoActivacion"));
        return new JsonPrimitive("Te enviamos un nuevo código de activación a " + texto(u, "Email") + ".");
    }

    private JsonElement restablecerPass(Peticion p) {
        JsonObject u = usuarioPorEmail(texto(p.json(), "Email"));
        if (u == null)
            throw new Fallo(400, "No existe una cuenta con ese correo.");
        String temporal = "Tmp" + aleatorio("0123456789", 5) + "#";
        u.addProperty("Password", temporal);
        u.addProperty("isPassTemp", true);
        enviarCorreo(texto(u, "Email"), "contraseña temporal", temporal);
        return new JsonPrimitive("Te enviamos una contraseña temporal a " + texto(u, "Email") + ".");
    }

    private JsonElement cambioPassword(Peticion p) {
        JsonObject b = p.json();
        if (!texto(p.usuario, "Password").equals(texto(b, "passwordActual")))
            throw new Fallo(400, "La contraseña actual es incorrecta.");
        if (texto(b, "passwordNuevo").isEmpty())
            throw new Fallo(400, "La nueva contraseña no puede estar vacía.");
        p.usuario.addProperty("Password", texto(b, "passwordNuevo"));
        p.usuario.addProperty("isPassTemp", false);
        return new JsonPrimitive("Tu contraseña se actualizó correctamente.");
    }

    private JsonElement validaTarjeta(Peticion p) {
        String folio = p.query("Tarjeta").trim();
        JsonArray clientes = new JsonArray();
        String msg = "El folio " + folio + " no existe.";
        for (JsonElement e : lista("folios")) {
            JsonObject f = e.getAsJsonObject();
            if (!texto(f, "Folio").equalsIgnoreCase(folio))
                continue;
            if (logico(f, "Usado"))
                msg = "El folio " + folio + " ya fue registrado.";
            else if (!vigente(f))
                msg = "El folio " + folio + " ha vencido.";
            else {
                JsonObject c = buscar("clientes", "Cliente_Id", entero(f, "Cliente_Id"));
                JsonObject empresa = new JsonObject();
                empresa.addProperty("Cliente_Id", entero(c, "Cliente_Id"));
                empresa.addProperty("Nombre", texto(c, "Nombre"));
                empresa.addProperty("Imagen", texto(c, "Imagen"));
                clientes.add(empresa);
                folio = texto(f, "Folio");
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("Tarjeta", folio);
        r.addProperty("Exito", clientes.size() > 0);
        r.addProperty("Msg", clientes.size() > 0 ? "" : msg);
        r.addProperty("TarjetaRepetida", clientes.size() > 1);
        r.add("Clientes", clientes);
        return r;
    }

    private JsonElement paises(Peticion p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : lista("paises")) {
            JsonObject o = new JsonObject();
            o.addProperty("id_Pais", entero(e.getAsJsonObject(), "id"));
            o.addProperty("Pais", texto(e.getAsJsonObject(), "nicename"));
            o.addProperty("activo", true);
            r.add(o);
        }
        return r;
    }

    private JsonElement codigosPostales(Peticion p) {
        JsonArray r = new JsonArray();
        for (JsonObject cp : todos("codigosPostales", "CodigoPostal", p.query("CodigoPostal").trim())) {
            JsonObject m = buscar("municipios", "id_Municipio", entero(cp, "Municipio_Id"));
            JsonObject e = buscar("estados", "id_Estado", entero(m, "Estado_id"));
            JsonObject o = new JsonObject();
            o.addProperty("Id_CodigoPostal", entero(cp, "Id_CodigoPostal"));
            o.addProperty("CodigoPostal", texto(cp, "CodigoPostal"));
            o.addProperty("Asentamiento", texto(cp, "Asentamiento"));
            o.addProperty("Municipio", texto(m, "Municipio"));
            o.addProperty("Estado", texto(e, "Estado"));
            o.addProperty("Pais", texto(buscar("paises", "id", entero(e, "Pais_id")), "nicename"));
            o.addProperty("Municipio_Id", entero(m, "id_Municipio"));
            o.addProperty("Estado_Id", entero(e, "id_Estado"));
            o.addProperty("Pais_Id", entero(e, "Pais_id"));
            r.add(o);
        }
        return r;
    }

    private String codigoPostal(int id) {
        JsonObject cp = buscar("codigosPostales", "Id_CodigoPostal", id);
        return cp == null ? "" : texto(cp, "CodigoPostal");
    }

    private JsonElement perfil(Peticion p) {
        JsonObject u = p.usuario, r = datosUsuario(u), folio = folioDe(u), nivel = nivel(u);
        JsonObject cliente = folio == null ? null : buscar("clientes", "Cliente_Id", entero(folio, "Cliente_Id"));
        r.addProperty("Foto", texto(u, "Foto"));
        r.addProperty("NombreCompleto", (texto(u, "Nombre") + " " + texto(u, "ApellidoPaterno") + " " + texto(u, "ApellidoMaterno")).trim());
        r.addProperty("NumTarjeta", folio == null ? "" : texto(folio, "Folio"));
        r.addProperty("Vence", folio == null ? "" : texto(folio, "Vence"));
        r.addProperty("TarjetaVencida", !miembro(u));
        r.addProperty("DiasRestantes", folio == null || !vigente(folio) ? 0
                : (int) ChronoUnit.DAYS.between(hoy(), LocalDate.parse(texto(folio, "Vence"))));
        r.addProperty("TipoMembresia", cliente == null ? "" : texto(cliente, "TipoMembresia"));
        r.addProperty("Codigo", cliente == null ? "" : texto(cliente, "Codigo"));
        r.addProperty("TipoUsuario", cliente == null ? "" : texto(cliente, "TipoUsuario"));
        r.addProperty("Anverso", cliente == null ? "/img/tarjeta_anverso_invitado.png" : texto(cliente, "Anverso"));
        r.addProperty("Reverso", cliente == null ? "/img/tarjeta_reverso_invitado.png" : texto(cliente, "Reverso"));
        r.addProperty("NumInterno", texto(u, "NumInterno"));
        r.addProperty("NivelUsuario", texto(nivel, "Nivel"));
        r.addProperty("LimiteNivel", entero(nivel, "LimiteNivel"));
        r.addProperty("Imagen", texto(nivel, "Imagen"));
        r.addProperty("Ahorro", decimal(u, "Ahorro"));
        r.addProperty("CuponesUsados", entero(u, "CuponesUsados"));
        r.addProperty("Puntaje", entero(u, "Puntaje"));
        for (String k : new String[]{"FiscalNombre", "FiscalRFC", "FiscalCalle", "FiscalNumeroExterior", "FiscalNumeroInterior"})
            r.addProperty(k, texto(u, k));
        for (String k : new String[]{"FiscalCodigoPostal_Id", "FiscalMunicipio_Id", "FiscalEstado_Id", "FiscalPais_Id", "CodigoPostal_Id", "Municipio_Id", "Estado_Id", "Pais_Id"})
            r.addProperty(k, entero(u, k));
        r.addProperty("CodigoPostal", codigoPostal(entero(u, "CodigoPostal_Id")));
        r.addProperty("FiscalCodigoPostal", codigoPostal(entero(u, "FiscalCodigoPostal_Id")));
        return r;
    }

    private JsonElement editUser(Peticion p) {
        Map<String, Object> partes = p.partes();
        JsonObject u = p.usuario;
        Object email = partes.get("Email");
        if (email != null && !email.toString().trim().isEmpty()) {
            JsonObject otro = usuarioPorEmail(email.toString());
            if (otro != null && otro != u)
                throw new Fallo(400, "El correo " + email + " ya pertenece a otra cuenta.");
            u.addProperty("Email", email.toString().trim());
        }
        String[][] textos = {{"Nombre", "Nombre"}, {"APaterno", "ApellidoPaterno"}, {"AMaterno", "ApellidoMaterno"}, {"FechaNacimiento", "FechaNacimiento"},
                {"Telefono", "Telefono"}, {"FiscalNombre", "FiscalNombre"}, {"FiscalRFC", "FiscalRFC"}, {"FiscalCalle", "FiscalCalle"},
                {"FiscalNumeroExterior", "FiscalNumeroExterior"}, {"FiscalNumeroInterior", "FiscalNumeroInterior"}};
        for (String[] t : textos)
            if (partes.get(t[0]) instanceof String)
                u.addProperty(t[1], (String) partes.get(t[0]));
        String[][] enteros = {{"Genero_id", "Genero_Id"}, {"FiscalCodigoPostal_Id", "FiscalCodigoPostal_Id"}, {"FiscalMunicipio_Id", "FiscalMunicipio_Id"},
                {"FiscalEstado_Id", "FiscalEstado_Id"}, {"FiscalPais_Id", "FiscalPais_Id"}, {"CodigoPostal_Id", "CodigoPostal_Id"},
                {"Municipio_Id", "Municipio_Id"}, {"Estado_Id", "Estado_Id"}, {"Pais_Id", "Pais_Id"}};
        for (String[] t : enteros)
            if (partes.get(t[0]) instanceof String && !((String) partes.get(t[0])).trim().isEmpty())
                u.addProperty(t[1], Integer.parseInt(((String) partes.get(t[0])).trim()));
        if (partes.get("Foto") instanceof byte[]) {
            String nombre = "foto_" + entero(u, "Id_UsuarioApp") + "_" + subidas.size() + ".jpg";
            subidas.put(nombre, (byte[]) partes.get("Foto"));
            u.addProperty("Foto", "/img/" + nombre);
        }
        return new JsonPrimitive("Se han actualizado tus datos.");
    }

    private JsonElement notificaciones(Peticion p) {
        boolean push = logico(p.json(), "push");
        p.usuario.addProperty("NotificacionesPush", push);
        return new JsonPrimitive(push ? "Notificaciones activadas." : "Notificaciones desactivadas.");
    }

    // Ubicaciones guardadas y búsquedas recientes

    private JsonElement ubicaciones(Peticion p) {
        JsonArray r = new JsonArray();
        for (JsonObject o : todos("ubicaciones", "UsuarioApp_Id", entero(p.usuario, "Id_UsuarioApp"))) {
            JsonObject u = new JsonObject();
            u.addProperty("Ubicacion", texto(o, "Ubicacion"));
            u.addProperty("Latitud", decimal(o, "Latitud"));
            u.addProperty("Longitud", decimal(o, "Longitud"));
            r.add(u);
        }
        return r;
    }

    private JsonObject ubicacion(JsonObject usuario, String nombre) {
        for (JsonObject o : todos("ubicaciones", "UsuarioApp_Id", entero(usuario, "Id_UsuarioApp")))
            if (texto(o, "Ubicacion").equalsIgnoreCase(nombre.trim()))
                return o;
        return null;
    }

    private JsonElement addUbicacion(Peticion p) {
        JsonObject b = p.json();
        if (texto(b, "Ubicacion").trim().isEmpty())
            throw new Fallo(400, "La ubicación necesita un nombre.");
        lista("ubicaciones").remove(ubicacion(p.usuario, texto(b, "Ubicacion")));
        JsonObject o = new JsonObject();
        o.addProperty("UsuarioApp_Id", entero(p.usuario, "Id_UsuarioApp"));
        o.addProperty("Ubicacion", texto(b, "Ubicacion").trim());
        o.addProperty("Latitud", decimal(b, "Latitud"));
        o.addProperty("Longitud", decimal(b, "Longitud"));
        lista("ubicaciones").add(o);
        return new JsonPrimitive("Ubicación guardada.");
    }

    private JsonElement eliminaUbicacion(Peticion p) {
        if (!lista("ubicaciones").remove(ubicacion(p.usuario, texto(p.json(), "Ubicacion"))))
            throw new Fallo(400, "No se encontró la ubicación.");
        return new JsonPrimitive("Ubicación eliminada.");
    }

    private JsonElement busquedas(Peticion p) {
        JsonArray r = new JsonArray();
        List<JsonObject> propias = todos("busquedas", "UsuarioApp_Id", entero(p.usuario, "Id_UsuarioApp"));
        for (int i = propias.size() - 1; i >= 0 && r.size() < 10; i--)
            r.add(busqueda(entero(propias.get(i), "Id_BusquedaUsuario"), texto(propias.get(i), "Busqueda")));
        return r;
    }

    private static JsonObject busqueda(int id, String palabra) {
        JsonObject o = new JsonObject();
        o.addProperty("Id_BusquedaUsuario", id);
        o.addProperty("Busqueda", palabra);
        return o;
    }

    private JsonElement addBusqueda(Peticion p) {
        String palabra = texto(p.json(), "Busqueda").trim();
        if (palabra.isEmpty())
            throw new Fallo(400, "La búsqueda está vacía.");
        for (JsonObject o : todos("busquedas", "UsuarioApp_Id", entero(p.usuario, "Id_UsuarioApp")))
            if (texto(o, "Busqueda").equalsIgnoreCase(palabra))
                lista("busquedas").remove(o);
        JsonObject o = busqueda(nuevoId("busquedas", "Id_BusquedaUsuario"), palabra);
        o.addProperty("UsuarioApp_Id", entero(p.usuario, "Id_UsuarioApp"));
        lista("busquedas").add(o);
        return new JsonPrimitive("Búsqueda guardada.");
    }

    private JsonElement eliminaBusqueda(Peticion p) {
        JsonObject o = buscar("busquedas", "Id_BusquedaUsuario", entero(p.json(), "Id_BusquedaUsuario"));
        if (o == null || entero(o, "UsuarioApp_Id") != entero(p.usuario, "Id_UsuarioApp"))
            throw new Fallo(400, "No se encontró la búsqueda.");
        lista("busquedas").remove(o);
        return new JsonPrimitive("Búsqueda eliminada.");
    }

    /** Sugerencias: nombres de establecimientos, giros y subgiros que contienen el término. */
    private JsonElement busquedaAut(Peticion p) {
        String termino = Ofertas.normalizar(p.query("termino"));
        List<String> nombres = new ArrayList<>();
        for (JsonElement e : lista("establecimientos"))
            nombres.add(texto(e.getAsJsonObject(), "Nombre"));
        for (JsonElement g : lista("giros")) {
            nombres.add(texto(g.getAsJsonObject(), "Giro"));
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("Subgiros"))
                nombres.add(texto(s.getAsJsonObject(), "Subgiro"));
        }
        JsonArray r = new JsonArray();
        for (String n : nombres)
            if (!termino.isEmpty() && Ofertas.normalizar(n).contains(termino) && r.size() < 10)
                r.add(busqueda(0, n));
        return r;
    }
}
