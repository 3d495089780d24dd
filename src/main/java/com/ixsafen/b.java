/*
 * Declares a subclass with an empty body, so it inherits everything unchanged from its parent.
 */
package com.ixsafen;

public class b extends c
{

}
