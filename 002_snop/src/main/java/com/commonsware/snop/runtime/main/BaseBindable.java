/*
 * Turns bound form data into an entity, creating a fresh one when there is no local ID and
 * otherwise building one around that ID.
 */
package com.commonsware.snop.runtime.main;

public abstract class BaseBindable<T> {
  private final String localId;

  protected abstract void applyEntity(T entity);
  protected abstract T newEntity(String localId);
  protected abstract T createEntity();

  public BaseBindable(String localId) {
    this.localId=localId;
  }

  public T toEntity() {
    if (localId==null) {
      return(createEntity());
    }
    
    return(newEntity(localId));
  }
  
  public boolean isNew() {
    return(localId==null);
  }
}
