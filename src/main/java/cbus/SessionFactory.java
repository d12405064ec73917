package cbus;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

public class SessionFactory {

  /**
   * Cria uma sessão passando as propriedades numa tabela de dispersão.
   * É equivalente a new Session()+open(value)
   * @param value
   *            As propriedades necessárias para fazer o open
   * @return A sessão obtida
   * @throws SessionException se não for possível criar a Session.
   */
  public static Session createSession(Hashtable value) throws SessionException {
    try {
      Session r = (Session) Class.forName((String) value.get(Context.PROVIDER_CLASS)).newInstance();
      r.open(value);
      return r;
    } catch (ClassNotFoundException e) {
      throw new SessionException(e);
    } catch (InstantiationException e) {
      throw new SessionException(e);
    } catch (IllegalAccessException e) {
      throw new SessionException(e);
    }
  }

  /**
   * Cria uma sessão lendo as propriedades de um ficheiro.
   * É equivalente a new Session()+open(value)
   * @param filename
   *            O nome do ficheiro de propriedades necessárias para fazer o open
   * @return A sessão obtida
   * @throws SessionException se não for possível criar a Session.
   */
  public static Session createSession(String filename) throws SessionException {
    try {
      java.io.FileInputStream fis = new java.io.FileInputStream(filename);
      Properties props = new Properties();
      props.load(fis);
      fis.close();
      Session r = (Session) Class.forName((String) props.get(Context.PROVIDER_CLASS)).newInstance();
      r.open(props);
      return r;
    } catch (ClassNotFoundException e) {
      throw new SessionException(e);
    } catch (InstantiationException e) {
      throw new SessionException(e);
    } catch (IllegalAccessException e) {
      throw new SessionException(e);
    } catch (java.io.FileNotFoundException e) {
      throw new SessionException(e);
    } catch (java.io.IOException e) {
      throw new SessionException(e);
    }
  }

  public static Session createSession(URL url) throws SessionException {
    try {
      Properties props = new Properties();
      java.io.InputStream in = url.openStream();
      props.load(in);
      in.close();
      Session r = (Session) Class.forName((String) props.get(Context.PROVIDER_CLASS)).newInstance();
      r.open(props);
      return r;
    } catch (ClassNotFoundException e) {
      throw new SessionException(e);
    } catch (InstantiationException e) {
      throw new SessionException(e);
    } catch (IllegalAccessException e) {
      throw new SessionException(e);
    } catch (java.io.IOException e) {
      throw new SessionException(e);
    }
  }
}
