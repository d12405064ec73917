package cbus;

/**
 * Chaves das propriedades usadas para criar e abrir um objecto Session.
 */


public class Context {

	/**
	 * O nome da classe que implementa a interface Session e que deverá ficar ligado 
	 * a sessions localmente criadas
	 */
	public final static String PROVIDER_CLASS = "cbus.class";

	/**
	 * O nome da máquina na internet em que um Router está instalado
	 */
	public final static String PROVIDER_HOST = "cbus.host";

	/**
	 * O número de porta TCP/IP em que um Router escuta
	 */
	public final static String PROVIDER_PORT = "cbus.port";
	
	/**
	 * Localiza a pasta onde se encontram filtros JAVA
	 */
	public final static String FILTERS_FOLDER = "FILTERS_FOLDER";
}
