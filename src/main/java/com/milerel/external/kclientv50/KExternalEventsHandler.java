package com.milerel.external.kclientv50;

/**
 * A plug-in's handler, registered with the app through
 * KExternalEventsInterfaceI.AddOnAppEventListener (the app keeps it in
 * CDadosCarregados.eventHandlers).
 */
public interface KExternalEventsHandler
{
}
