/*
 * Turns bound form state into an entity: with no local ID it asks the subclass to create one,
 * otherwise to build one for that ID.
 */
package com.commonsware.snop.spike.runtime.androidarch;

abstract public class BaseBindable<T> {
  private final String localId;
  abstract protected T createEntity();
  abstract protected T newEntity(String localId);
  abstract protected void applyEntity(T entity);

  public BaseBindable(String localId) {
    this.localId=localId;
  }

  public T toEntity() {
    if (localId == null) {
      return(createEntity());
    }

    return(newEntity(localId));
  }

  public boolean isNew() {
    return(localId == null);
  }
}
