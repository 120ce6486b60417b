/*
 * A table row holding a login and a password as two string columns, with no methods of its own.
 */
package pl.melrimex.flashcards.app.database.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "User")
public class User extends Model {

    @Column(name = "login")
    public String login;

    @Column(name = "password")
    public String password;
}
