/*
 * Tracker that keeps scoped variables in an AttributeStore and reports each change through an
 * EventDispatcher. The constructor registers start and update listeners with a ListenerRegistry.
 * It then builds the dispatcher from two methods looked up by parameter types and loads saved
 * state. Reads and writes are synchronized on the instance. getDataSize is a checksum of the full
 * attribute view, and it travels with every change event.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class VariableStore implements Tracker
{
	static final String logTag;
	private static final String[] strings;

	AttributeStore store;
	private EventDispatcher dispatcher;
	
	private ListenerRegistry registry;
	private Environment2 environment;
	
	static {
		strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
		logTag = VariableStore.class.getSimpleName();
	}
	
	public VariableStore(ApiConfig config, Environment2 environment) {
		this.store = new AttributeStore();
		this.registry = new ListenerRegistry(this, config, environment);
		this.environment = environment;
		
		this.registry.register(ListenerRegistry.DEFAULT_KEY, new StartListener(this));
		this.registry.register(ListenerRegistry.DEFAULT_KEY, new UpdateListener(this));
		try {
			// The lookups must find methods taking (VariableStore, Scope, Map) and (VariableStore,
			// Scope). If either is missing, the error is logged and dispatcher stays null.
			this.dispatcher = new LoaderFactory(this)
					.withMethod(strings[1], MethodLookup.byTypes(VariableStore.class, Scope.class, Map.class))
					.withMethod(strings[2], MethodLookup.byTypes(VariableStore.class, Scope.class))
					.build(environment.getDispatchQueue());
		} catch (NoSuchMethodException ex) {
			Logger.error(logTag, strings[0], ex);
		}
		// Loading runs last, once the registry, its listeners and the dispatcher have been set up.
		this.load();
	}
	
	@Override
	public synchronized void load()
	{
		this.registry.load();
	}
	
	@Override
	public void flush() {
		// Waits for queued work to finish before saving, so sends still pending on the queue run
		// first.
		this.environment.getDispatchQueue().sync();
		this.registry.save();
	}
	
	@Override
	public synchronized void resume() {
		this.environment.getDispatchQueue().sync();
		this.dispatcher.sync(getDataSize());
	}
	
	@Override
	public long getDataSize() {
		return CryptoUtil.mapChecksum(this.store.getView());
	}
	
	protected synchronized boolean tryAddVariable(Scope data, Map<String, Object> changes) {
		// The copy is what the store and the event both receive, so later edits to the caller's
		// map affect neither.
		HashMap<String, Object> copy = new HashMap<String, Object>(changes);
		boolean changed = this.store.setAll(data, copy);
		// An event is sent only when setAll returns true, and the result is passed back to the
		// caller either way.
		if (changed) {
			// The checksum is taken after the update, so the event carries the checksum of the new
			// contents.
			this.dispatcher.send(strings[4], this.getDataSize(), new Object[] { data, copy });
		}
		return changed;
	}
	protected synchronized void addVariable(Scope data) {
		// Clears the scope and always sends an event, whether or not the scope held anything.
		this.store.clearScope(data);
		this.dispatcher.send(strings[3], this.getDataSize(), new Object[] { data });
	}
	
	protected synchronized Map<String, Object> getInternalVariables() {
		return this.store.getUnqualifiedAttributes(Scope.INTERNAL);
	}
	protected synchronized Map<String, Object> getPublicVariables() {
		return this.store.getUnqualifiedAttributes(Scope.PUBLIC);
	}
	protected synchronized Map<String, Object> getAllVariables() {
		return this.store.getView();
	}
	protected synchronized Map<String, Object> getVariablesBySelector(SettingsScope filter) {
		return this.store.getFilteredAttributes(filter);
	}
	protected synchronized Map<String, Object> getVariablesByScope(Scope data) {
		return this.store.getUnqualifiedAttributes(data);
	}
	protected synchronized Object getVariable(Scope data, String key) {
		return this.store.get(data, key);
	}
	
	// XORs each character with a rotating five-value key.
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 112;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 108;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
