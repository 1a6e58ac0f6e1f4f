package request.options;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

/**
 * A {@link Transformation} that applies one or more wrapped
 * {@link Transformation}s in order to a single resource
 * before returning a single transformed resource.
 */
public class MultiTransformation<T> implements Transformation<T> {
  private final Collection<? extends Transformation<T>> transformations;

  /**
   * Constructor for one or more {@link Transformation Transformations}.
   *
   * @param transformations One or more transformations to apply.
   */
  @SafeVarargs
  public MultiTransformation(Transformation<T>... transformations) {
    // With no transformations, transform would hand back the input untouched, so an empty list is
    // rejected here.
    if (transformations.length == 0) {
      throw new IllegalArgumentException(
          "MultiTransformation must contain at least one Transformation");
    }

    this.transformations = Arrays.asList(transformations);

  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Each wrapped transformation writes to the digest in list order, so reordering the same
    // transformations changes the cache key.
    for (Transformation<T> transformation : transformations) {
      transformation.updateDiskCacheKey(messageDigest);
    }
  }

  @Override
  public Resource<T> transform(Context context, Resource<T> initialResource, int outWidth,
      int outHeight) {

    Resource<T> previous = initialResource;
    for (Transformation<T> transformation : transformations) {
      Resource<T> transformed = transformation.transform(context, previous, outWidth, outHeight);
      // Recycle each intermediate result once the next exists. Never recycle the caller's initial
      // resource or a result a transformation returned unchanged, because those are still in use.
      if (previous != null && !previous.equals(initialResource) && !previous.equals(transformed)) {
        previous.recycle();
      }
      previous = transformed;
    }

    return previous;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof MultiTransformation) {
      MultiTransformation<?> other = (MultiTransformation<?>) o;
      return transformations.equals(other.transformations);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return transformations.hashCode();
  }
}
