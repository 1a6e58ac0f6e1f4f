package com.calveria.android.collect;

import f10.f1_2;
import f10.k0_2;

import java.util.concurrent.ConcurrentMap;

public final class TaskConfig {
	//region Fields of the class
	private final String name;
	
	private final long timeout;
	
	private final k0_2 dispatcher;
	
	private final t00.l_2<m00.d_2<? super ConcurrentMap<String, Object>>, Object> task;
	//endregion
	
	
	//region Constructor of the class
	private TaskConfig(String name, long timeout, k0_2 dispatcher, t00.l_2<? super m00.d_2<? super ConcurrentMap<String, Object>>, ? extends Object> task) {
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
		this.task = (t00.l_2<m00.d_2<? super ConcurrentMap<String, Object>>, Object>) (t00.l_2) task;
	}
	
	// Always uses the default timeout of 12000 and the f1_2.b() dispatcher
	public TaskConfig(String name, long timeout, k0_2 dispatcher, t00.l_2 task, int defaults) {
		this(name, 12000L, f1_2.b(), task);
	}
	//endregion
	
	
	//region Getters of the class
	public final String getName() {
		return this.name;
	}
	
	public final long getTimeout() {
		return this.timeout;
	}
	
	public final k0_2 getDispatcher() {
		return this.dispatcher;
	}
	
	public final t00.l_2<m00.d_2<? super ConcurrentMap<String, Object>>, Object> getTask() {
		return this.task;
	}
	//endregion
	
	
	//region Decode method of the class
	public static String decode(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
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
		if (!(u00.r_2.a(this.name, other.name))) {
			return false;
		}
		if (this.timeout != other.timeout) {
			return false;
		}
		if (!(u00.r_2.a(this.dispatcher, other.dispatcher))) {
			return false;
		}
		if (!(u00.r_2.a(this.task, other.task))) {
			return false;
		}
		return true;
	}
	//endregion
	
	
	//region hashCode method of the class
	public final int hashCode() {
		return ((this.name.hashCode() * 31 + Long.hashCode(this.timeout)) * 31 + this.dispatcher.hashCode()) * 31 + this.task.hashCode();
	}
	//endregion
	
	
	//region toString method of the class
	public final String toString() {
		return decode("").concat(this.name).concat(decode("")).concat(String.valueOf(this.timeout)).concat(decode("")).concat(String.valueOf(this.dispatcher)).concat(decode("")).concat(String.valueOf(this.task)).concat(String.valueOf(')'));
	}
	//endregion
}
