/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.telmelio.heroesdelaeducacion.models;

public class Tarjeta {
}
