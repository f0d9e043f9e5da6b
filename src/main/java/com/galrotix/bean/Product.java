/*
 * Holds one shop product built from server data. Only name, image, price and type can be read
 * back; id and status are stored but have no getters.
 */
package com.galrotix.bean;

/**
 * 门店产品（DataConvert.getS_product）。type: 0 外用, 1 内服, 2 服务, -1 其他。
 */
public class Product {
    private String id = "";
    private String name = "";
    private String img = "";
    private String price = "";
    private int status = 0;
    private int type = -1;

    public Product(String id, String name, String img, String price, int status, int type) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.price = price;
        this.status = status;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }
}
