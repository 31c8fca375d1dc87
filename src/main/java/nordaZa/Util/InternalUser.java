/*
 * Holds a user's name, password and email; the no-arg constructor leaves all three null, and
 * update replaces all three at once.
 */
package nordaZa.Util;

public class InternalUser {

  private String name=null;
  private String password=null;
  private String email=null;

  public InternalUser() {}

  public InternalUser(String n,String p,String e) {
    name=n;
    password=p;
    email=e;
  }

  public void update(String n,String p,String e) {
    name=n;
    password=p;
    email=e;
  }

  public String getName() {
    return name;
  }
  
  public String getPassword() {
    return password;
  }

  public String getEmail() {
    return email;
  }
  
}
