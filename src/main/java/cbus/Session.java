package cbus;

import java.util.Hashtable;

/**
 * Sessão CBUS, a abstração fundamental disponível ao nível aplicacional.
 * Esta interface define a API para produção e consumo de informação pub-sub.
 * 
 */
public interface Session {
	
	/**
	 * Liga-se a um servidor (barramento)
	 * 
	 * @param value um objecto com propriedades necessárias à customização da sessão em enquanto ligação
	 * a um servidor remoto
	 * 
	 * @throws SessionException
	 */
	void open(Hashtable value) throws SessionException;
	
	/**
	 * Fecha a ligação a um servidor
	 * 
	 * @throws SessionException
	 */
	void close() throws SessionException;
	
	/**
	 * Publica um objecto com estrutura de lista de pares (propriedade->valor).
	 * 
	 * @param value : um objecto Hashtable com a informação a publicar
	 * 
	 * @throws SessionException
	 */
	void publish(Hashtable value) throws SessionException;
	
	/**
	 * Publica um objecto com estrutura de lista de pares (propriedade->valor), acompanhados por um segundo
	 * propriedades com estrutura de objecto Java. 
	 * 
	 * @param value : um objecto Hashtable com a informação a publicar
	 * @param obj : um objecto que serve de informação adicionada a value.
	 * 
	 * @throws SessionException
	 */
	void publish(Hashtable value, Object obj) throws SessionException;
	
	/**
	 * Regista a publicção de informação com nome subject (utilizável posteriormente por quem publica)
	 * ao mesmo se associando informação de gestão.
	 * 
	 * @param subject : O nome dado à publicação
	 * @param value : um objecto Hashtable com informação sobre a publicação
	 * 
	 * @throws SessionException
	 */
	void registerPublisher(String subject, Hashtable value) throws SessionException;
	
	/**
	 * Liberta um subject criado conjuntamente com a informação de gestão associada
	 * 
	 * @param subject : identificação do subject
	 * 
	 * @throws SessionException
	 */
	void unregisterPublisher(String subject) throws SessionException;
	
	/**
	 * Obter informação existente sobre um subject
	 * 
	 * @param subject : o nome do subject
	 * @return Hashtable : a informação associada a subject
	 * 
	 * @throws SessionException
	 */
	Hashtable infoPublisher(String subject) throws SessionException;
	
	/**
	 * Subscrever a fonte informativa publicada com um certo nome de subject
	 * Ativamente passa a receber informação apartir do ponto de distribuição
	 * que está associado a esse mesmo nome.
	 * 
	 * @param rl : objecto que implementa RemoteEventListener para estabelecer subscrição de informação
	 * @param subject : nome dado a um ponto de distribuição activo para o qual se pretende subscrever
	 * 
	 * @throws SessionException
	 */
	void subscribe(RemoteEventListener rl, String subject) throws SessionException;
	
	/**
	 * Remover a subscrição criada com o mesmo RemoteEventListener e o mesmo subject associado ao mesmo.
	 * 
	 * @param rl : objecto que implementa RemoteEventListener para estabelecer subscrição de informação
	 * @param subject : nome dado a um ponto de distribuição activo para o qual se pretende subscrever
	 * 
	 * @throws SessionException
	 */
	void removeSubscription(RemoteEventListener rl, String subject) throws SessionException;

	/**
	 * Associa um objecto de classe que implementa a interface ConnectionListener para receber todas as informações necessárias
	 * para controlar eventos de fecho do ponto de publicação associado ao subject dado. 
	 * 
	 * @param cl : objecto que implementa ConnectionListener para estabelecer mecanismo de informação acerca do ponto de publicação
	 * @param subject : nome dado a um ponto de distribuição activo e ao qual se pretende menter uma ligação transversal
	 * 
	 * @throws SessionException
	 */
	void addConnectionListener(ConnectionListener cl, String subject) throws SessionException;
        
        /**
	 * Remove a atividade associada a um certo conection listener
	 * 
	 * @param subject : nome dado a um ponto de distribuição activo e ao qual se pretende menter uma ligação transversal
	 * 
	 * @throws SessionException
	 */
	void removeConnectionListener(String subject) throws SessionException;
	

	/**
	 * Associa um objecto de classe que implementa a interface FilterListener a uma subject
	 * a fim de promover a 'filtragem'em per-subject, de informação no contexto da publicação associada.
	 * 
	 * @param fl : listener que implementa FilterListener
	 * @param subject : subject associado ao ponto de publicação a que está associado o FilterListener
	 * 
	 * @throws SessionException
	 */
	void filter(FilterListener fl,String subject) throws SessionException;
	
	/**
	 * remover a acção de filtragem guardada para esse certo subject
	 * 
	 * @param subject : a subject associado ao ponto de publicação com um FilterListener associado
	 * 
	 * @throws SessionException
	 */
	void removeFilter(String subject) throws SessionException;
}
