/*
 * Declares no members, so implementing it adds only the type itself.
 */
package com.jalveria.mrw.pace.model;

public interface PaceConstant {
}
