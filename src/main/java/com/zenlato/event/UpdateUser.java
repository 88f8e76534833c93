package com.zenlato.event;

/**
 * Classe para atualizar os dados do usuario
 */
public class UpdateUser{

    /**
     * The user's new name is the only data this update carries.
     */
    public String name;

    public UpdateUser(String name) {
        this.name = name;
    }
}
