/*
 * Serializable holder for one city or district: a name and its country list, the same shape as one
 * entry of AreaBody's city list.
 */
package com.miritix.k12.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 城市(或区县)实体: name 与其下的区县 country
 */
public class CitiesBody implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * Entries are raw maps, so readers cast each value, such as name, themselves.
     */
    private List<Map<String, Object>> country;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Map<String, Object>> getCountry() {
        return country;
    }

    public void setCountry(List<Map<String, Object>> country) {
        this.country = country;
    }
}
