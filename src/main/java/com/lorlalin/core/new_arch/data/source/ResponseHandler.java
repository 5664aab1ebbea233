package com.lorlalin.core.new_arch.data.source;

/**
 * Receives a response from the network together with its position offset.
 */
public interface ResponseHandler<T> {
  /**
   * index is the position of the first element. The repository stores element i at index + i.
   */
  void handle(T response, int index);
}
