/*
 * Serializable holder for a province-level area: its name plus a list of untyped maps, each a city
 * entry with a name and a country list.
 */
package com.miritix.k12.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 省份(直辖市为区县)实体: name 与 city 下的 {name, country:[{name}]}
 */
public class AreaBody implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * The maps are untyped, so readers must cast the name and country values themselves.
     */
    private List<Map<String, Object>> city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Map<String, Object>> getCity() {
        return city;
    }

    public void setCity(List<Map<String, Object>> city) {
        this.city = city;
    }
}
