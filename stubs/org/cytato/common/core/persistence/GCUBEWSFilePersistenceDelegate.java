/*
 * Stand-in for the container's file persistence of WS-Resources (the hosting container is not
 * part of this project). Each resource is one file, named by its key, in the folder that the
 * system property cytato.persistence.dir names (by default cytato-state under java.io.tmpdir).
 */
package org.cytato.common.core.persistence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cytato.common.core.state.GCUBEWSResource;

public class GCUBEWSFilePersistenceDelegate<T extends GCUBEWSResource> {

	public static final String DIRECTORY_PROPERTY = "cytato.persistence.dir";

	/** Writes the state that every resource has: its scopes. */
	protected void onStore(T resource, ObjectOutputStream oos) throws Exception {
		oos.writeObject(new ArrayList<String>(resource.getResourcePropertySet().getScope()));
	}

	/** Reads back what onStore wrote. */
	@SuppressWarnings("unchecked")
	protected void onLoad(T resource, ObjectInputStream ois) throws Exception {
		resource.getResourcePropertySet().getScope().addAll((List<String>) ois.readObject());
	}

	public synchronized void store(T resource) throws Exception {
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file(resource)));
		try {
			onStore(resource, oos);
		} finally {
			oos.close();
		}
	}

	public synchronized void load(T resource) throws Exception {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file(resource)));
		try {
			onLoad(resource, ois);
		} finally {
			ois.close();
		}
	}

	public synchronized boolean remove(T resource) {
		return file(resource).delete();
	}

	private File file(T resource) {
		File directory = new File(System.getProperty(DIRECTORY_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "cytato-state").getPath()));
		directory.mkdirs();
		return new File(directory, resource.getID().getValue());
	}
}
