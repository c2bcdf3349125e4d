/*
 * Empty class with no fields, so Gson parsing a body into it keeps none of the body's values.
 */
package com.telmelio.heroesdelaeducacion.models.responses;

public class NuevoUsuarioRESPONSE {
}
