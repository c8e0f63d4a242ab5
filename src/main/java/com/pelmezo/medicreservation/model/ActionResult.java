/*
 * Adds nothing to CommonData, so it carries only a success flag and a message.
 */
package com.pelmezo.medicreservation.model;

public class ActionResult extends CommonData {
}
