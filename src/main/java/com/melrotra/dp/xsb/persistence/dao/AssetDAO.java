package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.AssetDTO;
import com.melrotra.dp.xsb.persistence.dto.AssetDTO.AssetDTOIndex;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;

public interface AssetDAO extends GenericDAO<Long, AssetDTO> {
	/**
	 * Get an {@link InputStream} for the blob part of the asset.
	 * <p>
	 * 
	 * @param descriptor
	 * @return
	 */
	InputStream getInputStream(AssetDTO descriptor);

	/**
	 * Create the AssetDTO and its associated blob.
	 * 
	 * @param descriptor
	 * @param content
	 */
	Long create(AssetDTO descriptor, InputStream content);

	/**
	 * Update the AssetDTO.
	 * <p>
	 * If <code>content == null</code> only the descriptor must be updated.
	 * 
	 * @param descriptor
	 * @param content
	 */
	void update(AssetDTO descriptor, InputStream content);

	/**
	 * Return the DataHandle based on asset path. That will enable the client to
	 * write an arbitrarily large file.
	 * 
	 * @param descriptor
	 * @return
	 */
	DataHandle createWithHandle(AssetDTO descriptor);

	/* Predefined queries */
	enum SortBy {
		/* the sort order uses the field names from the DTOs */
		MODIFIED_TIME("modifiedTime"), NAME("name"), CREATION_TIME("creationTime"), DISPLAY_NAME("displayName"), PACKAGE_NAME(
		        "packageName");

		/**
		 * Holds the DTO field name used for sorting, e.g. PACKAGE_NAME gives "packageName".
		 */
		public String fieldName;

		private SortBy(String fn) {
			this.fieldName = fn;
		}

		public String getFieldName() {
			return fieldName;
		}
	}

	enum SortDir {
		ASC {
			@Override
			public Sort.Direction getSortDirection() {
				return Sort.Direction.ASC;
			}
		},
		DESC {
			@Override
			public Sort.Direction getSortDirection() {
				return Sort.Direction.DESC;
			}
		};

		/**
		 * Each constant maps itself onto Spring's Sort.Direction, so callers need no switch.
		 */
		public abstract Sort.Direction getSortDirection();
	}

	List<AssetDTO> listBy(Criterion[] criterions, int page, int pageSize, SortBy sortBy, SortDir sortDir);

	/* criterion for query. */
	public static class Criterion {
		public enum Op {
			LT, LTE, GT, GTE, IN, NOT_EXISTS, EXISTS
		};

		/**
		 * Starts empty and is never reassigned, so getValues never returns null.
		 */
		private List<Object> values = new ArrayList<Object>();
		private AssetDTOIndex index;
		/**
		 * The one- and two-argument constructors leave the operator at IN.
		 */
		private Op op = Op.IN;

		/**
		 * Leaves values empty and the operator at IN.
		 */
		public Criterion(AssetDTOIndex attribute) {
			this.index = attribute;
		}

		public Criterion(AssetDTOIndex attribute, Object value) {
			this.index = attribute;
			if (value != null) {
				// A Collection is flattened into its elements, so List.of(1, 2) gives values [1,
				// 2]. Any other object, arrays included, is stored as one element, and a null adds
				// nothing.
				if (value instanceof Collection<?>) {
					this.values.addAll((Collection<?>) value);
				} else {
					this.values.add(value);
				}
			}
		}

		public Criterion(AssetDTOIndex attribute, Object value, Op op) {
			this.index = attribute;
			if (value != null) {
				if (value instanceof Collection<?>) {
					this.values.addAll((Collection<?>) value);
				} else {
					this.values.add(value);
				}
			}
			this.op = op;
		}

		/**
		 * Unlike the constructors, this adds the value as given: a null is stored, and a
		 * Collection becomes a single element.
		 */
		public void addValue(Object value) {
			this.values.add(value);
		}

		/**
		 * Returns the live list, so changes made by the caller alter this criterion.
		 */
		public List<Object> getValues() {
			return values;
		}

		public AssetDTOIndex getIndex() {
			return index;
		}

		public Op getOp() {
			return op;
		}

		public void setOp(Op op) {
			this.op = op;
		}
	}

}
