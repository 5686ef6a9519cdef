select s.id, u.f_username as "user.f_username", u.f_address as "user.f_address", s.f_pregas
from t_sellinggas s join t_user u on u.f_userid = s.f_userid
where {condition}
order by {orderitem}
