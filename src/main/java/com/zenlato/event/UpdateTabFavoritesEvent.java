package com.zenlato.event;

/**
 * Classe para atualizar a aba de Favoritos
 */
public class UpdateTabFavoritesEvent {
    /**
     * Posted after every server response to a favorite toggle.
     */
    public int index;
}
