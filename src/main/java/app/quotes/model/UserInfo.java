/*
 * Serializable holder of a user's id, name, email and mobile number, set once in the constructor,
 * with no setters.
 */
package app.quotes.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String id, name, email, mobile;

    public UserInfo(String id, String name, String email, String mobile) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }
}
