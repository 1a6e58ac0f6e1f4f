/*
 * Holds one named unit of work for a coroutine runner: a name, a timeout, the dispatcher to run
 * on, and the task itself as a suspend-style function producing a concurrent string-keyed map.
 * Instances are immutable, and the private constructor rejects a null name, dispatcher or task, so
 * the getters and hashCode never see null. Equality, hashing and text form all cover the same four
 * fields.
 */
package com.calveria.android.collect;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import java.util.concurrent.ConcurrentMap;

public final class TaskConfig {
	//region Fields of the class
	private final String name;
	
	private final long timeout;
	
	private final CoroutineDispatcher dispatcher;
	
	/**
	 * A compiled suspend function: called with a Continuation, it returns the finished map or a
	 * suspension marker, hence the Object result.
	 */
	private final Function1<Continuation<? super ConcurrentMap<String, Object>>, Object> task;
	//endregion
	
	
	//region Constructor of the class
	private TaskConfig(String name, long timeout, CoroutineDispatcher dispatcher, Function1<? super Continuation<? super ConcurrentMap<String, Object>>, ? extends Object> task) {
		if (name == null) {
			throw new NullPointerException(decode(""));
		}
		if (dispatcher == null) {
			throw new NullPointerException(decode(""));
		}
		if (task == null) {
			throw new NullPointerException(decode(""));
		}
		this.name = name;
		this.timeout = timeout;
		this.dispatcher = dispatcher;
		// Unchecked cast through the raw Function1 narrows the wildcard parameter type to the
		// field type; nothing is checked at runtime.
		this.task = (Function1<Continuation<? super ConcurrentMap<String, Object>>, Object>) (Function1) task;
	}
	
	// Always uses the default timeout of 12000 and the Dispatchers.getIO() dispatcher
	public TaskConfig(String name, long timeout, CoroutineDispatcher dispatcher, Function1 task, int defaults) {
		this(name, 12000L, Dispatchers.getIO(), task);
	}
	//endregion
	
	
	//region Getters of the class
	public final String getName() {
		return this.name;
	}
	
	public final long getTimeout() {
		return this.timeout;
	}
	
	public final CoroutineDispatcher getDispatcher() {
		return this.dispatcher;
	}
	
	public final Function1<Continuation<? super ConcurrentMap<String, Object>>, Object> getTask() {
		return this.task;
	}
	//endregion
	
	
	//region Decode method of the class
	public static String decode(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			// Key depends on position: index 0 uses 0xdd9d, index 1 uses 0xdd9c, and running the
			// method twice restores the input.
			sb.append((char) ((i % 0xffff) ^ (0xdd9d ^ str.charAt(i))));
		}
		return sb.toString();
	}
	//endregion
	
	
	//region equals method of the class
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TaskConfig)) {
			return false;
		}
		TaskConfig other = (TaskConfig)obj;
		if (!(Intrinsics.areEqual(this.name, other.name))) {
			return false;
		}
		if (this.timeout != other.timeout) {
			return false;
		}
		if (!(Intrinsics.areEqual(this.dispatcher, other.dispatcher))) {
			return false;
		}
		if (!(Intrinsics.areEqual(this.task, other.task))) {
			return false;
		}
		return true;
	}
	//endregion
	
	
	//region hashCode method of the class
	public final int hashCode() {
		// Standard 31-multiplier combination over the same fields equals compares, so equal
		// configs hash alike.
		return ((this.name.hashCode() * 31 + Long.hashCode(this.timeout)) * 31 + this.dispatcher.hashCode()) * 31 + this.task.hashCode();
	}
	//endregion
	
	
	//region toString method of the class
	public final String toString() {
		return decode("").concat(this.name).concat(decode("")).concat(String.valueOf(this.timeout)).concat(decode("")).concat(String.valueOf(this.dispatcher)).concat(decode("")).concat(String.valueOf(this.task)).concat(String.valueOf(')'));
	}
	//endregion
}
