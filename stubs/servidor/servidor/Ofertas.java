// Stand-in for the app's REST server: giros, promotions, establishments, favourites, coupons and history.
package servidor;

import static servidor.Servidor.decimal;
import static servidor.Servidor.entero;
import static servidor.Servidor.hoy;
import static servidor.Servidor.logico;
import static servidor.Servidor.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Ofertas {

    static final int POR_PAGINA = 20;
    // Claves de la promoción que se envían tal como están en datos.json.
    static final String[] COPIAR = {"Promocion", "cantidad", "PromoImagen", "Restricciones", "establecimientoNombreColor",
            "cantidadPromocionColor", "promocionDescripcionColor", "MostrarTexto", "CuponLibre", "Cupon", "permanente", "Compartir",
            "MontoMinimo", "LimiteAhorro", "MontoPromedio", "FechaCreado", "fechaFin"};
    static final String[] ESTABLECIMIENTO = {"id_Establecimiento", "Nombre", "Logo", "ImgCorporativa", "Calle", "NumExterior", "NumInterior",
            "Colonia", "Facebook", "Twitter", "Instagram", "Youtube", "Web", "Estado", "Pais", "Giro_id", "Subgiro_id", "Latitud", "Longitud"};

    private final Servidor s;

    Ofertas(Servidor s) {
        this.s = s;
    }

    void registrar(Map<String, Servidor.Manejador> rutas) {
        rutas.put("POST api/app/girossubgiros", p -> s.lista("giros"));
        rutas.put("POST api/app/getpromociones", this::promociones);
        rutas.put("POST api/app/getpromocion", this::promocion);
        rutas.put("GET api/app/promocionnoaplicada", this::noAplicadas);
        rutas.put("POST api/app/promocionvista", this::vista);
        rutas.put("POST api/app/generacupon", this::generaCupon);
        rutas.put("POST api/app/aplicarpromocion", this::aplicar);
        rutas.put("POST api/app/addincidente", this::incidente);
        rutas.put("POST api/app/getestablecimiento", this::establecimiento);
        rutas.put("POST api/app/getfavoritos", this::favoritos);
        rutas.put("POST api/app/favoritoact", this::favoritoAct);
        rutas.put("POST api/app/gethistorial", this::historial);
    }

    // Utilidades

    static String normalizar(String t) {
        return Normalizer.normalize(t == null ? "" : t, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    static double numero(String t) {
        try {
            return Double.parseDouble(t.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Haversine, en km. */
    static double distanciaKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "1.2 km" desde el punto pedido; "" si no hay ubicación (0,0). */
    static String distanciaStr(JsonObject e, double lat, double lng) {
        return lat == 0 && lng == 0 ? "" : String.format(Locale.US, "%.1f km", distanciaKm(lat, lng, decimal(e, "Latitud"), decimal(e, "Longitud")));
    }

    static boolean vigente(JsonObject pr) {
        return logico(pr, "permanente") || !LocalDate.parse(texto(pr, "fechaFin")).isBefore(hoy());
    }

    private JsonObject est(int id) {
        return s.buscar("establecimientos", "id_Establecimiento", id);
    }

    private JsonObject favorito(JsonObject u, int idEstablecimiento) {
        for (JsonObject f : s.todos("favoritos", "UsuarioApp_Id", entero(u, "Id_UsuarioApp")))
            if (entero(f, "Establecimiento_Id") == idEstablecimiento)
                return f;
        return null;
    }

    private String nombreGiro(JsonObject e) {
        return texto(s.buscar("giros", "id_Giro", entero(e, "Giro_id")), "Giro");
    }

    private String nombreSubgiro(JsonObject e) {
        for (JsonElement sg : s.buscar("giros", "id_Giro", entero(e, "Giro_id")).getAsJsonArray("Subgiros"))
            if (entero(sg.getAsJsonObject(), "id_Subgiro") == entero(e, "Subgiro_id"))
                return texto(sg.getAsJsonObject(), "Subgiro");
        return "";
    }

    private static String direccion(JsonObject e) {
        String interior = texto(e, "NumInterior").isEmpty() ? "" : " Int. " + texto(e, "NumInterior");
        return texto(e, "Calle") + " " + texto(e, "NumExterior") + interior + ", " + texto(e, "Colonia") + ", " + texto(e, "Estado");
    }

    private JsonObject promocionPorIds(int idPromocionesSucursal, int idPromocion) {
        return idPromocionesSucursal > 0 ? s.buscar("promociones", "id_PromocionesSucursal", idPromocionesSucursal)
                : s.buscar("promociones", "id_Promocion", idPromocion);
    }

    /** Una promoción como la leen Promociones y PromocionesEnEstablecimiento (cada par de claves con el mismo valor). */
    private JsonObject fila(JsonObject pr, double lat, double lng, JsonObject u) {
        JsonObject e = est(entero(pr, "id_Establecimiento")), fav = favorito(u, entero(e, "id_Establecimiento"));
        JsonObject r = new JsonObject();
        for (String k : COPIAR)
            r.add(k, pr.get(k));
        for (String k : new String[]{"id_PromocionesSucursal", "PromocionesSucursal_Id"})
            r.addProperty(k, entero(pr, "id_PromocionesSucursal"));
        for (String k : new String[]{"id_Promocion", "Promocion_Id", "idPromocion"})
            r.addProperty(k, entero(pr, "id_Promocion"));
        for (String k : new String[]{"id_Establecimiento", "Establecimiento_id", "Establecimiento_Id", "idEstablecimiento"})
            r.addProperty(k, entero(e, "id_Establecimiento"));
        for (String k : new String[]{"FavActivo", "FavoritoActivo"})
            r.addProperty(k, fav != null && logico(fav, "activo"));
        r.addProperty("id_Favorito", fav == null ? 0 : entero(fav, "id_Favorito"));
        r.addProperty("Cantidad", texto(pr, "cantidad"));
        r.addProperty("imagen", texto(pr, "PromoImagen"));
        r.addProperty("FechaVigencia", texto(pr, "fechaFin"));
        r.addProperty("DiasRestantes", logico(pr, "permanente") ? 0 : Math.max(0, ChronoUnit.DAYS.between(hoy(), LocalDate.parse(texto(pr, "fechaFin")))));
        r.addProperty("Establecimiento", texto(e, "Nombre"));
        r.addProperty("Logo", texto(e, "Logo"));
        r.addProperty("Direccion", direccion(e));
        r.addProperty("DistanciaStr", distanciaStr(e, lat, lng));
        r.addProperty("latitud", decimal(e, "Latitud"));
        r.addProperty("longitud", decimal(e, "Longitud"));
        r.addProperty("Giro_id", entero(e, "Giro_id"));
        r.addProperty("Subgiro_id", entero(e, "Subgiro_id"));
        r.addProperty("Giro", nombreGiro(e));
        r.addProperty("Subgiro", nombreSubgiro(e));
        return r;
    }

    /** Establecimiento con su sucursal (distancia y 7 horarios, lunes primero) y sus promociones vigentes. */
    private JsonObject establecimientoJson(JsonObject e, double lat, double lng, JsonObject u) {
        JsonObject r = new JsonObject(), fav = favorito(u, entero(e, "id_Establecimiento"));
        for (String k : ESTABLECIMIENTO)
            r.add(k, e.get(k));
        r.addProperty("NombreGiro", nombreGiro(e));
        r.addProperty("Notificaciones", fav != null && logico(fav, "activo") && logico(fav, "notificaciones"));
        r.addProperty("id_Favorito", fav == null ? 0 : entero(fav, "id_Favorito"));
        JsonObject sucursal = new JsonObject();
        sucursal.addProperty("Nombre", texto(e, "Sucursal"));
        sucursal.addProperty("Telefono1", texto(e, "Telefono1"));
        sucursal.addProperty("DistanciaStr", distanciaStr(e, lat, lng));
        JsonArray horarios = new JsonArray();
        int dia = hoy().getDayOfWeek().getValue();
        LocalTime ahora = LocalTime.now(Servidor.ZONA);
        for (JsonElement he : e.getAsJsonArray("Horarios")) {
            JsonObject h = he.getAsJsonObject(), o = new JsonObject();
            boolean todo = logico(h, "TodoElDia"), sin = logico(h, "SinServicio");
            boolean abierto = todo || (!sin && !ahora.isBefore(LocalTime.parse(texto(h, "HoraInicio"))) && ahora.isBefore(LocalTime.parse(texto(h, "HoraCierre"))));
            o.addProperty("Id_Horario", entero(e, "id_Establecimiento") * 10 + entero(h, "DiaSemana"));
            o.addProperty("DiaSemana", entero(h, "DiaSemana"));
            o.addProperty("HoraInicio", texto(h, "HoraInicio"));
            o.addProperty("HoraCierre", texto(h, "HoraCierre"));
            o.addProperty("HoraInicioStr", sin ? "--:--" : texto(h, "HoraInicio"));
            o.addProperty("HoraCierreStr", sin ? "--:--" : texto(h, "HoraCierre"));
            o.addProperty("TodoElDia", todo);
            o.addProperty("SinServicio", sin);
            // Solo la entrada de hoy puede decir "Abierto": la pantalla muestra la última que no contiene "Cerrado".
            o.addProperty("EstatusActual", entero(h, "DiaSemana") != dia ? "Cerrado" : todo ? "Abierto 24 horas" : abierto ? "Abierto ahora" : "Cerrado ahora");
            horarios.add(o);
        }
        sucursal.add("Horarios", horarios);
        r.add("Sucursal", sucursal);
        JsonArray promociones = new JsonArray();
        for (JsonObject pr : s.todos("promociones", "id_Establecimiento", entero(e, "id_Establecimiento")))
            if (vigente(pr))
                promociones.add(fila(pr, lat, lng, u));
        r.add("PromocionesEnEstablecimiento", promociones);
        return r;
    }

    // Promociones

    private JsonElement promociones(Servidor.Peticion p) {
        JsonObject b = p.json();
        double lat = decimal(b, "Latitud"), lng = decimal(b, "Longitud");
        int giro = entero(b, "Giro_Id"), subgiro = entero(b, "Subgiro_Id"), pagina = Math.max(1, entero(b, "PaginaActual"));
        boolean loMasNuevo = logico(b, "LoMasNuevo") || giro == 1;
        String nombre = normalizar(texto(b, "Nombre"));
        List<JsonObject> filas = new ArrayList<>();
        for (JsonElement el : s.lista("promociones")) {
            JsonObject pr = el.getAsJsonObject(), e = est(entero(pr, "id_Establecimiento"));
            String donde = normalizar(texto(e, "Nombre") + " " + texto(pr, "Promocion") + " " + nombreGiro(e) + " " + nombreSubgiro(e));
            if (vigente(pr) && (giro <= 1 || entero(e, "Giro_id") == giro) && (subgiro == 0 || entero(e, "Subgiro_id") == subgiro) && donde.contains(nombre))
                filas.add(pr);
        }
        if (loMasNuevo)
            filas.sort(Comparator.comparing((JsonObject pr) -> texto(pr, "FechaCreado")).thenComparing(pr -> entero(pr, "id_PromocionesSucursal")).reversed());
        else if (lat != 0 || lng != 0)
            filas.sort(Comparator.comparingDouble(pr -> distanciaKm(lat, lng, decimal(est(entero(pr, "id_Establecimiento")), "Latitud"),
                    decimal(est(entero(pr, "id_Establecimiento")), "Longitud"))));
        JsonArray lista = new JsonArray();
        for (int i = (pagina - 1) * POR_PAGINA; i < Math.min(filas.size(), pagina * POR_PAGINA); i++)
            lista.add(fila(filas.get(i), lat, lng, p.usuario));
        JsonObject r = new JsonObject();
        r.add("Promociones", lista);
        return r;
    }

    private JsonElement promocion(Servidor.Peticion p) {
        JsonObject pr = promocionPorIds((int) numero(p.query("id_PromocionesSucursal")), (int) numero(p.query("id")));
        if (pr == null)
            throw new Servidor.Fallo(404, "La promoción no existe.");
        return fila(pr, numero(p.query("latitud")), numero(p.query("longitud")), p.usuario);
    }

    private List<JsonObject> cupones(JsonObject u) {
        return s.todos("cupones", "UsuarioApp_Id", entero(u, "Id_UsuarioApp"));
    }

    /** Cupones generados y no aplicados (el último es el más reciente). */
    private JsonElement noAplicadas(Servidor.Peticion p) {
        JsonArray r = new JsonArray();
        for (JsonObject c : cupones(p.usuario))
            if (!logico(c, "Aplicado")) {
                JsonObject o = fila(s.buscar("promociones", "id_PromocionesSucursal", entero(c, "id_PromocionesSucursal")), 0, 0, p.usuario);
                o.addProperty("CodigoPromocion", texto(c, "CodigoPromocion"));
                r.add(o);
            }
        return r;
    }

    private JsonElement vista(Servidor.Peticion p) {
        JsonObject pr = s.buscar("promociones", "id_Promocion", entero(p.json(), "Promocion_Id"));
        if (pr == null)
            throw new Servidor.Fallo(400, "La promoción no existe.");
        pr.addProperty("Vistas", entero(pr, "Vistas") + 1);
        return new JsonPrimitive("Vista registrada.");
    }

    private JsonElement generaCupon(Servidor.Peticion p) throws IOException {
        JsonObject b = p.json(), u = p.usuario;
        JsonObject pr = promocionPorIds(entero(b, "PromocionesSucursal_Id"), entero(b, "Promocion_Id"));
        if (pr == null)
            throw new Servidor.Fallo(400, "La promoción no existe.");
        if (!vigente(pr))
            throw new Servidor.Fallo(400, "La promoción ya no está vigente.");
        if (!s.miembro(u) && !logico(pr, "CuponLibre"))
            throw new Servidor.Fallo(400, "Necesitas una membresía vigente para usar esta promoción.");
        JsonObject c = null;
        for (JsonObject propio : cupones(u))
            if (entero(propio, "id_PromocionesSucursal") == entero(pr, "id_PromocionesSucursal"))
                c = propio;
        if (c == null) {
            c = new JsonObject();
            c.addProperty("Id_CodigoPromocion", s.nuevoId("cupones", "Id_CodigoPromocion"));
            c.addProperty("UsuarioApp_Id", entero(u, "Id_UsuarioApp"));
            c.addProperty("id_PromocionesSucursal", entero(pr, "id_PromocionesSucursal"));
            c.addProperty("CodigoPromocion", "HE" + Servidor.aleatorio("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8));
            c.addProperty("FechaCreacion", Servidor.ahora());
            c.addProperty("Aplicado", false);
            s.lista("cupones").add(c);
        }
        JsonObject e = est(entero(pr, "id_Establecimiento")), r = new JsonObject();
        String codigo = texto(c, "CodigoPromocion");
        r.addProperty("Id_CodigoPromocion", entero(c, "Id_CodigoPromocion"));
        r.addProperty("UsuarioApp_Id", entero(u, "Id_UsuarioApp"));
        r.addProperty("Promocion_Id", entero(pr, "id_Promocion"));
        r.addProperty("Establecimiento_Id", entero(e, "id_Establecimiento"));
        r.addProperty("PromocionesSucursal_Id", entero(pr, "id_PromocionesSucursal"));
        r.addProperty("CodigoPromocion", codigo);
        r.addProperty("FechaCreacion", texto(c, "FechaCreacion"));
        r.addProperty("Aplicado", logico(c, "Aplicado"));
        r.addProperty("FechaAplicado", texto(c, "FechaAplicado"));
        r.addProperty("Expirado", false);
        r.addProperty("Retenido", false);
        r.addProperty("Establecimiento", texto(e, "Nombre"));
        r.addProperty("Sucursal", texto(e, "Sucursal"));
        r.addProperty("Promocion", texto(pr, "Promocion"));
        r.addProperty("BarCode", codigoDeBarras(codigo));
        r.addProperty("QR", codigoQr(codigo));
        for (String k : new String[]{"MostrarBarCode", "MostrarQr", "Compartir", "MontoPromedio", "MontoMinimo", "LimiteAhorro"})
            r.add(k, pr.get(k));
        return r;
    }

    private JsonElement aplicar(Servidor.Peticion p) {
        JsonObject b = p.json(), u = p.usuario, c = null;
        for (JsonObject propio : cupones(u))
            if (texto(propio, "CodigoPromocion").equalsIgnoreCase(texto(b, "CodigoPromocion").trim()))
                c = propio;
        if (c == null)
            throw new Servidor.Fallo(400, "El código de promoción no es válido.");
        if (logico(c, "Aplicado"))
            throw new Servidor.Fallo(400, "El cupón ya fue aplicado.");
        double ahorro = decimal(b, "Ahorro");
        if (ahorro < 0)
            throw new Servidor.Fallo(400, "El monto ahorrado no es válido.");
        JsonObject pr = s.buscar("promociones", "id_PromocionesSucursal", entero(c, "id_PromocionesSucursal"));
        int puntos = entero(pr, "Puntos");
        String fecha = Servidor.ahora();
        c.addProperty("Aplicado", true);
        c.addProperty("FechaAplicado", fecha);
        JsonObject h = new JsonObject();
        h.addProperty("Id_PromocionAplicada", s.nuevoId("historial", "Id_PromocionAplicada"));
        h.addProperty("UsuarioApp_Id", entero(u, "Id_UsuarioApp"));
        h.addProperty("id_PromocionesSucursal", entero(pr, "id_PromocionesSucursal"));
        h.addProperty("CodigoPromocion", texto(c, "CodigoPromocion"));
        h.addProperty("Ahorro", ahorro);
        h.addProperty("Puntos", puntos);
        h.addProperty("FechaCreacion", fecha);
        s.lista("historial").add(h);
        u.addProperty("Ahorro", decimal(u, "Ahorro") + ahorro);
        u.addProperty("Puntaje", entero(u, "Puntaje") + puntos);
        u.addProperty("CuponesUsados", entero(u, "CuponesUsados") + 1);
        JsonObject nivel = s.nivel(u), r = new JsonObject();
        r.addProperty("Id_PromocionAplicada", entero(h, "Id_PromocionAplicada"));
        r.addProperty("UsuarioApp_Id", entero(u, "Id_UsuarioApp"));
        r.addProperty("Promocion_Id", entero(pr, "id_Promocion"));
        r.addProperty("PromocionesSucursal_Id", entero(pr, "id_PromocionesSucursal"));
        r.addProperty("CodigoPromocion", texto(c, "CodigoPromocion"));
        r.addProperty("Ahorro", ahorro);
        r.addProperty("FechaCreacion", fecha);
        r.addProperty("Puntos", puntos);
        r.addProperty("PuntajeGanado", puntos);
        r.addProperty("Evaluada", false);
        r.addProperty("Nivel", texto(nivel, "Nivel"));
        r.addProperty("LimiteNivel", entero(nivel, "LimiteNivel"));
        r.addProperty("PuntajeUsuario", entero(u, "Puntaje"));
        return r;
    }

    private JsonElement historial(Servidor.Peticion p) {
        JsonArray lista = new JsonArray();
        List<JsonObject> propios = s.todos("historial", "UsuarioApp_Id", entero(p.usuario, "Id_UsuarioApp"));
        for (int i = propios.size() - 1; i >= 0; i--) {
            JsonObject h = propios.get(i), pr = s.buscar("promociones", "id_PromocionesSucursal", entero(h, "id_PromocionesSucursal"));
            JsonObject e = est(entero(pr, "id_Establecimiento")), o = new JsonObject();
            o.addProperty("id_Promocion", entero(pr, "id_Promocion"));
            o.addProperty("Promocion", texto(pr, "Promocion"));
            o.addProperty("Establecimiento", texto(e, "Nombre"));
            o.addProperty("FechaCreacion", texto(h, "FechaCreacion"));
            o.addProperty("Ahorro", decimal(h, "Ahorro"));
            o.addProperty("Puntos", entero(h, "Puntos"));
            o.addProperty("Logo", texto(e, "Logo"));
            lista.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("HistorialPromociones", lista);
        return r;
    }

    private JsonElement incidente(Servidor.Peticion p) {
        Map<String, Object> partes = p.partes();
        for (String k : new String[]{"TelefonoContacto", "Mensaje"})
            if (!(partes.get(k) instanceof String) || ((String) partes.get(k)).trim().isEmpty())
                throw new Servidor.Fallo(400, "El teléfono de contacto y el mensaje son obligatorios.");
        JsonObject o = new JsonObject();
        int id = s.nuevoId("incidentes", "Id_Incidente");
        o.addProperty("Id_Incidente", id);
        o.addProperty("UsuarioApp_Id", entero(p.usuario, "Id_UsuarioApp"));
        for (String k : new String[]{"TelefonoContacto", "Mensaje", "Asunto", "CodigoPromocion", "PromocionSucursal_Id", "Promocion_Id"})
            o.addProperty(k, partes.get(k) instanceof String ? (String) partes.get(k) : "");
        if (partes.get("Ticket") instanceof byte[]) {
            s.subidas.put("ticket_" + id + ".jpg", (byte[]) partes.get("Ticket"));
            o.addProperty("Ticket", "/img/ticket_" + id + ".jpg");
        }
        o.addProperty("FechaCreacion", Servidor.ahora());
        s.lista("incidentes").add(o);
        return new JsonPrimitive("Recibimos tu reporte con el folio " + id + ". Te contactaremos pronto.");
    }

    // Establecimientos y favoritos

    private JsonElement establecimiento(Servidor.Peticion p) {
        JsonObject b = p.json(), e = est(entero(b, "id"));
        if (e == null)
            throw new Servidor.Fallo(404, "No se ha encontrado el establecimiento.");
        return establecimientoJson(e, decimal(b, "Latitud"), decimal(b, "Longitud"), p.usuario);
    }

    /** Favoritos activos agrupados por giro. */
    private JsonElement favoritos(Servidor.Peticion p) {
        JsonObject b = p.json();
        double lat = numero(texto(b, "latitud")), lng = numero(texto(b, "longitud"));
        JsonArray r = new JsonArray();
        for (JsonElement g : s.lista("giros")) {
            JsonObject grupo = null;
            for (JsonObject f : s.todos("favoritos", "UsuarioApp_Id", entero(p.usuario, "Id_UsuarioApp"))) {
                JsonObject e = est(entero(f, "Establecimiento_Id"));
                if (!logico(f, "activo") || entero(e, "Giro_id") != entero(g.getAsJsonObject(), "id_Giro"))
                    continue;
                if (grupo == null) {
                    grupo = new JsonObject();
                    grupo.addProperty("Giro", texto(g.getAsJsonObject(), "Giro"));
                    grupo.addProperty("id_Establecimiento", entero(e, "id_Establecimiento"));
                    grupo.add("Establecimientos", new JsonArray());
                    r.add(grupo);
                }
                grupo.getAsJsonArray("Establecimientos").add(establecimientoJson(e, lat, lng, p.usuario));
            }
        }
        return r;
    }

    private JsonElement favoritoAct(Servidor.Peticion p) {
        JsonObject b = p.json(), u = p.usuario;
        JsonObject e = est(entero(b, "Establecimiento_Id"));
        if (e == null)
            throw new Servidor.Fallo(400, "El establecimiento no existe.");
        JsonObject f = favorito(u, entero(e, "id_Establecimiento"));
        if (f == null) {
            f = new JsonObject();
            f.addProperty("id_Favorito", s.nuevoId("favoritos", "id_Favorito"));
            f.addProperty("UsuarioApp_Id", entero(u, "Id_UsuarioApp"));
            f.addProperty("Establecimiento_Id", entero(e, "id_Establecimiento"));
            s.lista("favoritos").add(f);
        }
        boolean activo = logico(b, "activo");
        f.addProperty("activo", activo);
        f.addProperty("notificaciones", activo && logico(b, "notificaciones"));
        JsonObject r = new JsonObject();
        r.addProperty("id_Favorito", entero(f, "id_Favorito"));
        r.addProperty("Establecimiento_id", entero(e, "id_Establecimiento"));
        r.addProperty("Promocion_id", 0);
        r.addProperty("PromocionesSucursal_Id", 0);
        r.addProperty("activo", activo);
        r.addProperty("notificaciones", logico(f, "notificaciones"));
        return r;
    }

    // Imágenes del cupón: PNG en blanco y negro con los bits del código, en Base64.

    private static boolean[] bits(String codigo) {
        byte[] b = codigo.getBytes(StandardCharsets.US_ASCII);
        boolean[] r = new boolean[b.length * 8 + 6];
        r[0] = r[2] = r[r.length - 1] = r[r.length - 3] = true;
        for (int i = 0; i < b.length * 8; i++)
            r[3 + i] = ((b[i / 8] >> (7 - i % 8)) & 1) == 1;
        return r;
    }

    static String codigoDeBarras(String codigo) throws IOException {
        boolean[] bits = bits(codigo);
        return Base64.getEncoder().encodeToString(png(bits.length * 3 + 20, 60, (x, y) -> x >= 10 && (x - 10) / 3 < bits.length && bits[(x - 10) / 3]));
    }

    static String codigoQr(String codigo) throws IOException {
        boolean[] bits = bits(codigo);
        int n = (int) Math.ceil(Math.sqrt(bits.length)), celda = 8;
        return Base64.getEncoder().encodeToString(png((n + 2) * celda, (n + 2) * celda, (x, y) -> {
            int i = (y / celda - 1) * n + (x / celda - 1);
            return x / celda >= 1 && x / celda <= n && y / celda >= 1 && i < bits.length && bits[i];
        }));
    }

    /** PNG en escala de grises de 8 bits. */
    static byte[] png(int ancho, int alto, BiPredicate<Integer, Integer> negro) throws IOException {
        ByteArrayOutputStream crudo = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(crudo)) {
            for (int y = 0; y < alto; y++) {
                z.write(0);
                for (int x = 0; x < ancho; x++)
                    z.write(negro.test(x, y) ? 0 : 255);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        trozo(png, "IHDR", ByteBuffer.allocate(13).putInt(ancho).putInt(alto).put(new byte[]{8, 0, 0, 0, 0}).array());
        trozo(png, "IDAT", crudo.toByteArray());
        trozo(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void trozo(ByteArrayOutputStream png, String tipo, byte[] datos) {
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(datos);
        png.writeBytes(ByteBuffer.allocate(4).putInt(datos.length).array());
        png.writeBytes(t);
        png.writeBytes(datos);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
