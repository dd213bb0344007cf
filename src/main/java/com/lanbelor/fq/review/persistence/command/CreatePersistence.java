package com.lanbelor.fq.review.persistence.command;

import com.lanbelor.fq.review.persistence.Code;
import com.lanbelor.fq.review.persistence.Review;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQL5Dialect;
import org.hibernate.tool.schema.internal.SchemaCreatorImpl;

/**
 * Classe permettant de générer dynamiquement le SQL de création des tables de la base.
 * <ul>
 * 	<li>Les mappings utilisent les annotations JPA</li>
 * 	<li>le Dialecte est sélectionné à partir des méta-données de la connexion</li>
 * </ul>
 */
public class CreatePersistence {

	private final MetadataSources metadataSources = new MetadataSources();
	private final Configuration hibernateConfiguration;
	private static String newline;
	
	/**
	 * Only classes listed here are mapped. An entity left out of this list gets no tables in the
	 * generated script.
	 */
	private static Collection<Class<?>> entities; 
	
	static {
		// Platform line separator, used between every line of the generated script.
		newline = System.getProperty("line.separator");
		entities = new ArrayList<Class<?>>();
		entities.add(Review.class);
		entities.add(Code.class);
		
	}
	
	/**
	 * Constructeur
	 */
	public CreatePersistence() {
		hibernateConfiguration = new Configuration(metadataSources);
		
		for (Class<?> entity : entities) {
			hibernateConfiguration.addAnnotatedClass(entity);
		}
		
		
	}
	
	/**
	 * Génère le script de creation de tous les éléments.
	 * 
	 * @param module 		: Nom du module affiché dans l'en-tête du script.
	 * @param datasource 	: Datasource définissant la connection à la base.
	 * 
	 * @return script de création de la base.
	 * 
	 * @throws SQLException 
	 */
	public String createTablesScript(String module, DataSource datasource) throws SQLException {
		
		StringBuilder script = new StringBuilder();
		
		Connection connection = datasource.getConnection();
		
		// The dialect is read from the live connection's metadata, so the script matches the
		// database actually reached.
		Dialect dialect = DatabaseDialect.resolveDialect(connection.getMetaData());
		
		script.append("********************* SQL CREATE *********************").append(newline);
		script.append("********************* module: "+module+" *********************").append(newline);
		script.append("********************* dialect: "+dialect.getClass().getSimpleName()+" *********************").append(newline);
		
		script.append( createTablesScript(dialect) ).append(newline);
		
		script.append("********************* END SQL CREATE *********************").append(newline);
		
		connection.close();
		
		return script.toString();
		
	}
	
	/**
	 * Génère le script de creation de tous les éléments.
	 * 
	 * @param dialect 	: Dialecte sql utilisé pour la BD.
	 * 
	 * @return script de création de la base.
	 * @throws SQLException 
	 */
	public String createTablesScript(Dialect dialect) throws SQLException {
		
		StringBuilder script = new StringBuilder();
		
		// No connection is opened: the dialect alone shapes the statements.
		StandardServiceRegistry registry = hibernateConfiguration.getStandardServiceRegistryBuilder()
				.applySetting(AvailableSettings.DIALECT, dialect)
				.applySetting("hibernate.temp.use_jdbc_metadata_defaults", false).build();
		List<String> creationScript = new SchemaCreatorImpl(registry).generateCreationCommands(metadataSources.buildMetadata(registry), false);
		StandardServiceRegistryBuilder.destroy(registry);
		for (String string : creationScript) {
			// Each generated statement gets a ';' and its own line so the output can be run as one
			// script.
			script.append(string).append(";").append(newline);
		}
		
		return script.toString();
		
	}
	
	

	public static void main(String[] args) {
		
		try {
			// Uses a fixed MySQL dialect, so no database connection is needed to print a script.
			System.out.println( new CreatePersistence().createTablesScript(new MySQL5Dialect()) );
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
